/*
 * Shows a search sheet fragment with a search box, up to eight facility tiles and the recent picks
 * when there are no results, and a result list otherwise. Typing is debounced into SearchEvents.
 * onSearchEvent cancels earlier requests, adds placemark-type shortcuts for the current floor,
 * then runs either a location-based local search chained to a tag search or one combined search
 * request. The request listeners post a SearchResultsEvent, which onRefreshUIEvent renders through
 * LinksAdapter. Recents are kept per app in shared preferences, and the sheet receives bus events
 * only between onStart and onStop.
 */
package com.valrorio.meridian.maps.mapSheet;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.R;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.editor.Facility;
import com.valrorio.meridian.internal.util.ColorUtil;
import com.valrorio.meridian.internal.util.Sku;
import com.valrorio.meridian.internal.util.UnitLocale;
import com.valrorio.meridian.location.MeridianLocation;
import com.valrorio.meridian.location.MeridianLocationManager;
import com.valrorio.meridian.log.MeridianLogger;
import com.valrorio.meridian.maps.MapInfo;
import com.valrorio.meridian.maps.MapSheetFragment;
import com.valrorio.meridian.maps.SearchEvent;
import com.valrorio.meridian.requests.MeridianRequest;
import com.valrorio.meridian.requests.SearchRequest;
import com.valrorio.meridian.search.LocalSearch;
import com.valrorio.meridian.search.SearchResponse;
import com.valrorio.meridian.search.SearchResult;
import com.valrorio.meridian.util.Icons;
import com.valrorio.meridian.util.Strings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class SearchBottomSheet extends Fragment implements MeridianLocationManager.LocationUpdateListener {
    public static final String GROUPED_RESTROOM = "grouped.restroom";
    /**
     * Shared with the listener classes in this package, which log through it.
     */
    static final MeridianLogger logger = MeridianLogger.forTag("SearchBottomSheet").andFeature(MeridianLogger.Feature.SEARCH);

    /**
     * The results currently shown; when null or empty, the adapter shows the facility grid and the
     * recents instead.
     */
    private List<Link> links;
    /**
     * Recent picks for the current app, reloaded on each resume.
     */
    private ArrayList<Link> recentLinks;
    private ProgressBar progressBar;
    private TextView noResultsText;
    private TextView noResultsOnFloorText;
    private RecyclerView recyclerView;
    private SearchView searchView;
    private TextView cancelButton;
    private LinksAdapter adapter;

    /**
     * The map the sheet was opened for. It is replaced on MapChangedEvent and read by the search
     * listeners, tile clicks and row clicks, and it is null when the map id argument was empty.
     */
    EditorKey mapKey;
    /**
     * Map details keyed by map id, used to label results with their map and group names.
     */
    Map<String, MapInfo> mapInfos;
    private int pendingSearches = 0;
    /**
     * Trimmed text of the latest search; the listeners post their results with it.
     */
    String query;
    private boolean hasPriorityFilter;

    private MeridianLocation lastLocation;
    private MeridianLocationManager locationManager;
    private LocalSearch localSearch;
    /**
     * Tag search chained by LocalSearchCallback, kept here so that a newer search can cancel it.
     */
    SearchRequest assetRequest;

    private SearchRequest searchRequest;
    /**
     * Set just before the sheet writes text into the search box itself, so the resulting
     * text-change callback is swallowed instead of starting a search.
     */
    private boolean suppressNextQuery;

    /**
     * Facility tiles keyed "type,name" with the type in lower case and ordered by LinkComparator;
     * a key that compares equal replaces the earlier tile.
     */
    private TreeMap facilities;
    /**
     * Number of four-tile grid rows, from 0 to 2, so at most eight tiles are shown.
     */
    private int facilityRowCount;

    /**
     * Reads the stored JSON object that maps each app key id to a JSON array string of that app's
     * recent links. If reading or parsing fails, the returned map is empty, so callers start with
     * no recents.
     */
    private static Map loadRecents(Context context) {
        Map m = new ConcurrentHashMap();
        try {
            SharedPreferences prefs = context.getSharedPreferences("Meridian.PreferencesFile", Context.MODE_PRIVATE);
            String jsonStr = prefs.getString("Meridian.SearchBottomSheet.RecentSearch", "");
            JSONObject json = new JSONObject(jsonStr);
            Iterator<String> itr = json.keys();
            if (itr != null) {
                while (itr.hasNext()) {
                    String key = itr.next();
                    String value = json.getString(key);
                    m.put(key, value);
                }
            }
        } catch (Exception e) {

        }
        return m;
    }

    /**
     * Moves the picked link to the front of this app's recents and keeps at most five. Matching is
     * by id, ignoring case, so picking an existing link moves it instead of duplicating it: with
     * A,B,C,D,E stored, picking C gives C,A,B,D,E and picking F gives F,A,B,C,D.
     */
    private void saveRecent(Link link, EditorKey appKey) {
        ArrayList<Link> links = loadRecentLinks(appKey);
        Link matchingLink = null;
        for (Link l : links) {
            if (l.getId().equalsIgnoreCase(link.getId())) {
                matchingLink = l;
            }
        }
        if (matchingLink != null) {
            links.remove(matchingLink);
        }
        links.add(0, link);
        while (links.size() > 5) {
            links.remove(5);
        }
        JSONArray arr = new JSONArray();
        for (int i = 0; i < links.size(); i++) {
            try {
                // A link that fails to serialize is logged and left out of the stored list.
                arr.put(links.get(i).JSONSerialize());
            } catch (Exception e) {
                logger.w("Error serializing link", e);
            }
        }

        // Rewrites the whole preference object with only this app's entry replaced, so the recents
        // of other apps are kept.
        Map m = loadRecents(getContext());
        m.put(appKey.getId(), arr.toString());
        SharedPreferences prefs = getContext().getSharedPreferences("Meridian.PreferencesFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("Meridian.SearchBottomSheet.RecentSearch", new JSONObject(m).toString());
        editor.apply();
    }

    /**
     * Hides the soft keyboard through the list's window token, then clears the box's focus, which
     * also hides the cancel button through the focus listener.
     */
    private void hideKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(recyclerView.getWindowToken(), 0);
        }
        searchView.clearFocus();
    }

    /**
     * Carries the links to show, the query they answer, and whether to show the "none on this
     * floor" notice; a null list means no results.
     */
    static class SearchResultsEvent extends BaseEvent {
        List links;
        String query;
        boolean noAmenitiesOnFloor;

        SearchResultsEvent(List links, String query) {
            this.links = links;
            this.query = query;
        }

        SearchResultsEvent(List links, String query, boolean noAmenitiesOnFloor) {
            this.links = links;
            this.query = query;
            this.noAmenitiesOnFloor = noAmenitiesOnFloor;
        }

        static SearchResultsEvent forResults(List results, String query) {
            return new SearchResultsEvent(results, query);
        }

        static SearchResultsEvent forResultsWithFlag(List results, String query, boolean noAmenitiesOnFloor) {
            return new SearchResultsEvent(results, query, noAmenitiesOnFloor);
        }
    }

    /**
     * A null app key wipes the recents of every app; otherwise only that app's entry is removed.
     */
    public static void clearSearchRecents(EditorKey appKey, Context context) {
        Map m = loadRecents(context);
        if (appKey != null) {
            m.remove(appKey.getId());
        } else {
            m.clear();
        }
        SharedPreferences prefs = context.getSharedPreferences("Meridian.PreferencesFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("Meridian.SearchBottomSheet.RecentSearch", new JSONObject(m).toString());
        editor.apply();
    }

    /**
     * Stores the map id and its app key separately, and onCreate rebuilds the map key from both.
     * The map key must be non-null, and the mapInfos and facilities passed must be Serializable at
     * runtime for the casts to succeed.
     */
    public static SearchBottomSheet newInstance(EditorKey mapKey, List<Facility> facilities, Map<String, MapInfo> mapInfos, ArrayList<Facility.Type> priorityTypes) {
        SearchBottomSheet fragment = new SearchBottomSheet();
        Bundle args = fragment.getArguments();
        if (null == args) {
            args = new Bundle();
        }
        args.putSerializable("meridian.SearchBottomSheet.MapKey", mapKey.getId());
        args.putSerializable("meridian.SearchBottomSheet.AppKey", mapKey.getParent());
        args.putSerializable("meridian.SearchBottomSheet.MapInfoKey", (Serializable) mapInfos);
        args.putSerializable("meridian.SearchBottomSheet.FacilitiesKey", (Serializable) facilities);
        if (priorityTypes != null) {
            args.putSerializable("meridian.SearchBottomSheet.FacilitiesPriorityKey", priorityTypes);
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Deserializes this app's recents in stored order; any failure is logged and returns the links
     * read up to that point.
     */
    private ArrayList loadRecentLinks(EditorKey appKey) {
        ArrayList<Link> links = new ArrayList<Link>();
        try {
            Map m = loadRecents(getContext());
            String s = (String) m.get(appKey.getId());
            if (!Strings.isNullOrEmpty(s)) {
                JSONArray json = new JSONArray(s);
                for (int i = 0; i < json.length(); i++) {
                    JSONObject obj = json.getJSONObject(i);
                    links.add(Link.fromJSON(obj, this.mapKey.getParent()));
                }
            }
        } catch (Exception e) {
            logger.w("Error de-serializing link", e);
        }
        return links;
    }

    /**
     * Cancels whichever of the three requests exist, the same step onSearchEvent takes before it
     * starts new ones.
     */
    protected void cancelRequests() {
        if (null != this.localSearch) {
            this.localSearch.cancel();
        }
        if (null != this.assetRequest) {
            this.assetRequest.cancel();
        }
        if (null != this.searchRequest) {
            this.searchRequest.cancel();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBottomSheetEvent(BottomSheetEvent event) {
        // Hides the cancel button when the sheet is being hidden.
        if (event.targetState() == BottomSheetBehavior.STATE_HIDDEN) {
            this.cancelButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilds the sheet's state from the arguments written by newInstance; without arguments
        // every field keeps its default.
        if (getArguments() != null) {
            EditorKey appKey = (EditorKey) getArguments().getSerializable("meridian.SearchBottomSheet.AppKey");
            String mapKeyId = (String) getArguments().getSerializable("meridian.SearchBottomSheet.MapKey");
            this.mapInfos = (Map) getArguments().getSerializable("meridian.SearchBottomSheet.MapInfoKey");
            List facilities = (List) getArguments().getSerializable("meridian.SearchBottomSheet.FacilitiesKey");
            ArrayList<Facility.Type> priorityTypes = (ArrayList) getArguments().getSerializable("meridian.SearchBottomSheet.FacilitiesPriorityKey");
            // An empty map id leaves mapKey null, which in turn skips creating the location
            // manager in onCreateView.
            if (!Strings.isNullOrEmpty(mapKeyId)) {
                this.mapKey = new EditorKey(mapKeyId, appKey);
            } else {
                this.mapKey = null;
            }

            // A non-empty priority list both filters which tiles appear and replaces the
            // comparator's default priority types with their lower-cased names.
            if (null != priorityTypes && priorityTypes.size() > 0) {
                String[] filterTypes = new String[priorityTypes.size()];
                int index = 0;
                for (Facility.Type t : priorityTypes) {
                    filterTypes[index++] = t.toString().toLowerCase();
                }
                this.hasPriorityFilter = true;
                this.facilities = new TreeMap(new LinkComparator(filterTypes));
            } else {
                this.hasPriorityFilter = false;
                this.facilities = new TreeMap(new LinkComparator());
            }

            // The tags tile is added when the shared settings allow tags and any priority filter
            // that is set includes ASSET.
            if (Sku.getShared().showTags()) {
                if (!this.hasPriorityFilter || (this.hasPriorityFilter && priorityTypes.contains(Facility.Type.ASSET))) {
                    Facility tag = new Facility();
                    tag.setType(Facility.Type.ASSET);
                    tag.setName(this.getString(R.string.mr_tags));
                    tag.setColor(ContextCompat.getColor(getContext(), R.color.mr_md_gray_600));
                    // The key uses the same "type,name" form as the other tiles so that the
                    // comparator can order it.
                    this.facilities.put(Facility.Type.ASSET.name().toLowerCase() + "," + this.getString(R.string.mr_tags), tag);
                }
            }

            if (null != facilities && !facilities.isEmpty()) {
                boolean hasRestroom = false;
                for (Object object : facilities) {
                    Facility facility = (Facility) object;
                    // Every restroom variant collapses into one tile. The first restroom seen
                    // creates a RESTROOM_ADA tile, named after its category and marked
                    // GROUPED_RESTROOM, and all restroom facilities are then skipped. The grouped
                    // tile is kept only when there is no filter or the filter includes RESTROOM.
                    if (facility.getType().name().toLowerCase().contains("restroom")) {
                        if (!hasRestroom) {
                            Facility combinedRestrooms = new Facility();
                            combinedRestrooms.setType(Facility.Type.RESTROOM_ADA);
                            combinedRestrooms.setName(facility.getCategory());
                            combinedRestrooms.setColor(facility.getColor());
                            combinedRestrooms.setCategory(GROUPED_RESTROOM);

                            if (!this.hasPriorityFilter || priorityTypes.contains(Facility.Type.RESTROOM)) {
                                this.facilities.put(Facility.Type.RESTROOM_ADA.name().toLowerCase() + "," + combinedRestrooms.getName(), combinedRestrooms);
                            }

                            hasRestroom = true;
                        }
                        continue;
                    } else if (this.hasPriorityFilter) {
                        if (!priorityTypes.contains(facility.getType())) {
                            continue;
                        }
                    }
                    this.facilities.put(facility.getType().name().toLowerCase() + "," + facility.getName(), facility);
                }
            }
            // in 4 columns
            this.facilityRowCount = 0;
            // One row holds 1 to 4 tiles and two rows hold more; with 9 tiles, the ninth has no
            // row and is not shown.
            if (this.facilities.size() > 0) {
                facilityRowCount++;
                if (this.facilities.size() > 4) {
                    facilityRowCount++;
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The location manager needs both a context and the app key from mapKey; without it,
        // lastLocation stays null and every search goes through the combined search request.
        if (null != this.getContext() && null != this.mapKey) {
            this.locationManager = new MeridianLocationManager(this.getContext(), this.mapKey.getParent(), this);
        }
        return inflater.inflate(R.layout.mr_search_bottomsheet, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.progressBar = null;
    }

    @Override
    public void onDestroyView() {
        // Clears view references and detaches listeners so the destroyed views are not held;
        // searchView must have been set in onViewCreated.
        super.onDestroyView();
        if (null != this.locationManager) {
            this.locationManager.setListener(null);
        }
        this.progressBar = null;
        this.recyclerView = null;
        this.noResultsText = null;
        this.noResultsOnFloorText = null;
        this.searchView.setOnQueryTextListener(null);
        this.searchView = null;
        this.adapter = null;
    }

    @Override
    public void onEnableBluetoothRequest() {

    }

    @Override
    public void onEnableGPSRequest() {

    }

    @Override
    public void onEnableWiFiRequest() {

    }

    @Override
    public void onLocationError(Throwable error) {

    }

    @Override
    public void onLocationUpdate(MeridianLocation location) {
        // Null updates keep the previous location.
        if (null == location) {
            return;
        }
        this.lastLocation = location;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMapChangedEvent(MapChangedEvent event) {
        // Later searches, tile clicks and row clicks use the new map.
        this.mapKey = event.getMapKey();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshUIEvent(SearchResultsEvent event) {
        // Ends the loading state that onSearchEvent started, before deciding what to show.
        this.progressBar.setVisibility(View.GONE);

        // The notice names the sheet's current map, or "Current Floor" when that map has no
        // details.
        if (event.noAmenitiesOnFloor) {
            MapInfo mapInfo = this.mapInfos.get(this.mapKey.getId());
            String mapName = mapInfo != null ? mapInfo.getName() : "Current Floor";
            this.noResultsOnFloorText.setVisibility(View.VISIBLE);
            this.noResultsOnFloorText.setText(this.getString(R.string.mr_search_no_amenities_on_floor, mapName));
        } else {
            this.noResultsOnFloorText.setVisibility(View.GONE);
        }

        this.links = event.links;

        // No results with a query shows the no-results text. No results without a query shows the
        // list, which the adapter fills with tiles and recents because links is empty.
        if (this.links == null || this.links.isEmpty()) {
            this.links = new ArrayList<Link>();
            if (!Strings.isNullOrEmpty(event.query)) {
                this.recyclerView.setVisibility(View.GONE);
                this.noResultsText.setText(this.getString(R.string.mr_search_no_results, event.query));
                this.noResultsText.setVisibility(View.VISIBLE);
            } else {
                this.recyclerView.setVisibility(View.VISIBLE);
                this.noResultsText.setVisibility(View.GONE);
            }
        } else {
            this.recyclerView.setVisibility(View.VISIBLE);
            this.noResultsText.setVisibility(View.GONE);
        }
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a location younger than 60 seconds is adopted, the same age limit that
        // onSearchEvent and the tile clicks use.
        if ((null != this.locationManager) && (null != this.locationManager.getLastLocation())) {
            if (this.locationManager.getLastLocation().getAgeMillis() < 60000L) {
                this.lastLocation = this.locationManager.getLastLocation();
            }
        }
        // Reloads recents from preferences so the list reflects any change since the last resume.
        this.recentLinks = this.loadRecentLinks(this.mapKey.getParent());
        if (null != this.adapter) {
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Delivered on the thread that posts the event. The debounced text change posts it from a
     * handler created on the main thread, which matters because the method ends by changing views.
     */
    @Subscribe
    public void onSearchEvent(SearchEvent event) {
        this.query = event.getQuery().trim();
        if (null != this.localSearch) {
            this.localSearch.cancel();
        }
        if (null != this.assetRequest) {
            this.assetRequest.cancel();
        }
        if (null != this.searchRequest) {
            this.searchRequest.cancel();
        }
        // An empty query posts no links, which leaves the list showing tiles and recents.
        if (Strings.isNullOrEmpty(this.query)) {
            SearchResultsEvent.forResults(null, this.query).post();
            return;
        }
        // Shared by every listener of this search; the shortcut links added below therefore come
        // first.
        final List results = new ArrayList();
        // Floor shortcuts are built only for ordinary searches of at least three characters when a
        // map is known, either from the sheet or from a location under 60 seconds old.
        if (!event.showNoResultsOnMap() && this.query.length() >= 3 && (null != this.mapKey || (null != this.lastLocation && null != this.lastLocation.getMapKey() && this.lastLocation.getAgeMillis() < 60000L))) {
            EditorKey mapKey = this.mapKey;
            if (null == mapKey) {
                mapKey = this.lastLocation.getMapKey();
            }
            MapInfo mapInfo = this.mapInfos.get(mapKey.getId());
            String mapName = mapInfo.getName();
            // With a group name, the label reads "group - map"; it goes into each shortcut's
            // description.
            if (!Strings.isNullOrEmpty(mapInfo.getGroupName()))
                mapName = mapInfo.getGroupName() + " - " + mapInfo.getName();

            // Each placemark type on the map whose name starts with the query, ignoring case,
            // becomes one "show on floor" link with its count; for example, "res" matches
            // "Restroom". Exclusion areas never match, and restroom types carry the
            // grouped-restroom category.
            HashMap<String, MapSheetFragment.PlacemarkCountTuple> placemarksOnMap = MapSheetFragment.getPlacemarkTypesForMap(mapKey.getId());
            if (placemarksOnMap != null) {
                Set<String> placemarks = placemarksOnMap.keySet();
                for (String placemark : placemarks) {
                    if (placemark.toLowerCase().startsWith(query.toLowerCase())) {
                        MapSheetFragment.PlacemarkCountTuple tuple = placemarksOnMap.get(placemark);
                        if (tuple != null && !placemark.equalsIgnoreCase("Exclusion Area")) {
                            Link link = Link.forPlacemarkTypeOnMap(placemark, placemark, mapKey, tuple.getPlacemark(),
                                    this.getString(R.string.mr_search_show_results_on_floor, tuple.count, mapName),
                                    tuple.getPlacemark().getType().startsWith("restroom") ? GROUPED_RESTROOM : null);
                            results.add(link);
                        }
                    }
                }
            }
        }
        // A fresh location with a map runs a nearby placemark search whose callback chains the tag
        // search; otherwise, one request searches placemarks and tags together.
        if (null != this.lastLocation && null != this.lastLocation.getMapKey() && this.lastLocation.getAgeMillis() < 60000L) {
            final boolean[] showNoResultsOnMap = {true}; // flag to determine whether or not to show, "No results on this floor"
            final SearchEvent searchEvent = event;
            final String query = this.query;
            // Only the parent of the sheet's map key is used, and the map key must not be null here.
            this.localSearch = new LocalSearch.Builder()
                    .setApp(this.mapKey.getParent())
                    .setQuery("(" + query + ") AND (kind:placemark AND NOT type:exclusion_area)")
                    .setLimit(10)
                    .setLocation(this.lastLocation)
                    .setListener(new LocalSearchCallback(this, searchEvent, showNoResultsOnMap, results))
                    .build();
            this.localSearch.start();
        } else {
            // Placemarks must be searchable, must not be exclusion areas, and must be on published
            // maps unless unpublished maps are shown. Asset beacons that are control tags are left
            // out, and all beacon tags are included.
            String placemark = "(kind:placemark " + (Meridian.getShared().showUnpublishedMaps() ? "" : " AND is_map_published=true") + " AND NOT is_searchable=false AND NOT type:exclusion_area)";
            String asset = " AND (" + placemark + " OR (kind:assetbeacon AND NOT is_control_tag:true) OR kind:beacontag)";
            final SearchEvent searchEvent = event;
            final boolean[] showNoResultsOnMap = {true};

            this.searchRequest = new SearchRequest.Builder()
                    .setAppKey(this.mapKey.getParent())
                    .setQuery("(" + this.query + ")" + asset)
                    .setLimit(50)
                    .setListener(new MeridianRequest.PageListener() {
                        // Map results are not listed; the others get their map label and may clear
                        // the floor flag, as in AssetRequestPageListener. The name rule differs:
                        // non-facilities are kept unless they are outdoor areas without a name of
                        // their own, and facilities are kept whenever they have any name.
                        public void handleResponse(SearchResponse searchResponse) {
                            for (SearchResult sr : searchResponse.getResults()) {
                                if (sr.getType() == SearchResult.ResultType.MAP) {
                                    // map results are not listed
                                } else {
                                    Link link = Link.forSearchResult(sr);
                                    if (link.getMapKey() != null) {
                                        MapInfo mapInfo = mapInfos.get(link.getMapKey().getId());
                                        if (mapInfo != null) {
                                            // mapKey here is the sheet's field, read when each
                                            // page arrives.
                                            if (searchEvent.showNoResultsOnMap() && null != mapKey && mapInfo.getKey().equals(mapKey)) {
                                                showNoResultsOnMap[0] = false;
                                            }
                                            String mapName = mapInfo.getName();
                                            if (!Strings.isNullOrEmpty(mapInfo.getGroupName()))
                                                mapName = mapInfo.getGroupName() + " - " + mapInfo.getName();
                                            link.setMapInfo(mapName);
                                        }
                                    }
                                    // if it's a facility, look at it's name
                                    // otherwise, skip outdoor areas without a name of their own
                                    boolean shouldAddToResults = false;
                                    if (!link.isFacility()) {
                                        if (link.getFacilityType() == Facility.Type.OUTDOOR_AREA) {
                                            if (Strings.isNullOrEmpty(link.getName()) || link.getName().equals(link.getTypeName())) {
                                                shouldAddToResults = false;
                                            } else {
                                                shouldAddToResults = true;
                                            }
                                        } else {
                                            shouldAddToResults = true;
                                        }
                                    } else {
                                        if (!Strings.isNullOrEmpty(link.getName())) {
                                            shouldAddToResults = true;
                                        }
                                    }
                                    if (shouldAddToResults) {
                                        results.add(link);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onResponse(Object o) {
                            handleResponse((SearchResponse) o);
                        }

                        @Override
                        public void onComplete() {
                            // query is the sheet's field, read when the search completes or fails.
                            SearchResultsEvent.forResultsWithFlag(results, query, searchEvent.showNoResultsOnMap() && showNoResultsOnMap[0]).post();
                        }
                    })
                    .setErrorListener(new MeridianRequest.ErrorListener() {
                        @Override
                        public void onError(Throwable error) {
                            logger.d("Error", error);
                            SearchResultsEvent.forResults(null, query).post();
                        }
                    })
                    .build();
            this.searchRequest.sendRequest();
        }
        // Shows the loading state until onRefreshUIEvent receives the results.
        this.recyclerView.setVisibility(View.GONE);
        this.noResultsText.setVisibility(View.GONE);
        this.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (null != this.locationManager) {
            this.locationManager.startListeningForLocation();
        }
        BottomSheetStateEvent.setState(7).post();
        // The check keeps a repeated onStart from registering twice; events reach the sheet only
        // between onStart and onStop.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (null != this.locationManager) {
            this.locationManager.stopListeningForLocation();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.progressBar = (ProgressBar) view.findViewById(R.id.fs_progress);
        this.noResultsText = (TextView) view.findViewById(R.id.fs_no_results_text);
        this.noResultsOnFloorText = (TextView) view.findViewById(R.id.mr_no_results_on_floor_text);
        this.searchView = (SearchView) view.findViewById(R.id.mr_searchview);

        this.recyclerView = (RecyclerView) view.findViewById(R.id.fs_list);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        this.adapter = new LinksAdapter();
        this.recyclerView.setAdapter(this.adapter);

        // Touching the list or the sheet background hides the keyboard; returning false lets the
        // touch go on to scrolling and clicks.
        this.recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard(view.getContext());
                return false;
            }
        });

        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard(view.getContext());
                return false;
            }
        });

        // The search box takes its searchable configuration from the hosting activity.
        final SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        this.searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        this.searchView.setIconifiedByDefault(false);
        this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            final Handler handler = new Handler();
            Runnable pendingRunnable;

            @Override
            public boolean onQueryTextChange(final String s) {
                // A change caused by the sheet's own setQuery is swallowed once, so it starts no
                // search.
                if (suppressNextQuery) {
                    suppressNextQuery = false;
                    return true;
                }
                // Clearing the box clears the search at once, with no delay.
                if (TextUtils.isEmpty(s)) {
                    OpenLinkEvent.link(Link.clearSearch()).post();
                    SearchResultsEvent.forResults(null, null).post();
                } else {
                    // Debounce: each keystroke replaces the pending search, so typing "caf"
                    // quickly sends one search for "caf" 700 ms after the last key.
                    if (pendingRunnable != null) {
                        this.handler.removeCallbacks(pendingRunnable);
                    }
                    pendingRunnable = new Runnable() {
                        @Override
                        public void run() {
                            SearchEvent.forQuery(s).post();
                        }
                    };
                    this.handler.postDelayed(pendingRunnable, 700);
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String s) {
                hideKeyboard(view.getContext());
                return true;
            }
        });
        this.searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Focusing the box expands the sheet and shows the cancel button.
                if (hasFocus) {
                    BottomSheetEvent.showFull(false).post();
                    cancelButton.setVisibility(View.VISIBLE);
                } else {
                    cancelButton.setVisibility(View.GONE);
                }
            }
        });

        this.cancelButton = (TextView) view.findViewById(R.id.mr_search_cancel);
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel hides the keyboard and the button and returns the sheet to its shown
                // state.
                hideKeyboard(view.getContext());
                cancelButton.setVisibility(View.GONE);
                BottomSheetEvent.show().post();
                BottomSheetEvent.show().post();
            }
        });
    }

    /**
     * Orders tile keys of the form "type,name": types in the priority set come first, then the
     * name parts compare as strings. When the set contains "restroom", every restroom variant
     * counts as that type, so all restroom tiles share its priority.
     */
    class LinkComparator implements Comparator {

        String defaultTypes[] = {"aed", "customer_service", "elevator", "emergency_dept",
                "exit", "first_aid", "changing_station", "information", "nursing_station",
                "pet_relief", "restroom", "restroom_men_ada", "restroom_men",
                "restroom_women_ada", "restroom_women", "restroom_family", "restroom_ada",
                "security", "water_fountain"};
        /**
         * The default set, used by the no-argument constructor; the other constructor replaces it.
         */
        Set priorityTypes = new HashSet<>(Arrays.asList(defaultTypes));

        LinkComparator(String[] priorityTypesToSet) {
            this.priorityTypes = new HashSet<>(Arrays.asList(priorityTypesToSet));
        }

        LinkComparator() {

        }

        public int compare(Object left, Object right) {
            return compareKeys((String) left, (String) right);
        }

        public int compareKeys(String k1str, String k2str) {
            if (!Strings.isNullOrEmpty(k1str)) {
                String[] k1s = k1str.split(",");
                if (!Strings.isNullOrEmpty(k2str)) {
                    String[] k2s = k2str.split(",");

                    // Collapses restroom variants before the lookup, changing only the local split
                    // arrays.
                    if (k1s[0].contains("restroom") && priorityTypes.contains("restroom")) {
                        k1s[0] = "restroom";
                    }
                    if (k2s[0].contains("restroom") && priorityTypes.contains("restroom")) {
                        k2s[0] = "restroom";
                    }

                    Boolean b1 = priorityTypes.contains(k1s[0]);
                    Boolean b2 = priorityTypes.contains(k2s[0]);
                    // The reversed comparison puts a priority key first: left in the set and right
                    // not gives -1, so "elevator,Lift" sorts before "parking,Garage" under the
                    // defaults.
                    int typeCompare = b2.compareTo(b1);
                    if (typeCompare == 0) {
                        // With equal priority, the name parts decide, so "elevator,A" sorts before
                        // "exit,B".
                        if (!Strings.isNullOrEmpty(k1s[1])) {
                            return k1s[1].compareTo(k2s[1]);
                        }
                    } else {
                        return typeCompare;
                    }
                } else {
                    return 1;
                }
            }
            return 2;
        }
    }

    /**
     * With results, every row is a result link. Without them, the rows are the facility grid rows,
     * then, if recents exist, a "Recent" title and the recents. For example, with 2 grid rows and
     * 3 recents, positions 0 to 1 are grid rows, 2 is the title and 3 to 5 are recents 0 to 2.
     */
    class LinksAdapter extends RecyclerView.Adapter {
        private final int sectionType = 0;
        private final int linkType = 1;
        private final int facilityType = 2;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // View type 0 is the recents title, 2 is a four-tile grid row, and any other value is
            // a link row.
            if (viewType == sectionType) {
                RelativeLayout sectionTitleView = (RelativeLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.mr_list_section_title, parent, false);
                return new SectionTitleViewHolder(sectionTitleView);
            } else if (viewType == facilityType) {
                LinearLayout facilityView = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.mr_search_facility_item, parent, false);
                return new FacilityGridViewHolder(facilityView);
            } else {
                RelativeLayout root = (RelativeLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.mr_search_list_item, parent, false);
                return new ViewHolder(root);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof SectionTitleViewHolder) {
                SectionTitleViewHolder sectionTitleVH = (SectionTitleViewHolder) holder;
                // The only section in the list is the recents header.
                sectionTitleVH.nameText.setText(getString(R.string.mr_recent));
                if (getActivity() != null) {
                    sectionTitleVH.nameText.setTextColor(ContextCompat.getColor(getActivity(), R.color.mr_color_primary));
                }
                sectionTitleVH.separator.setVisibility(View.INVISIBLE);
            } else if (getItemViewType(position) == facilityType) {
                FacilityGridViewHolder gridVH = (FacilityGridViewHolder) holder;
                // Grid row r shows tiles 4r to 4r+3 in comparator order; with 6 tiles, row 1 shows
                // tiles 4 and 5 and hides its last two slots.
                for (int i = 0; i < 4; i++) {
                    int listIndex = (position * 4) + i;
                    if (facilities.size() > listIndex) {
                        final Facility facility = new ArrayList<Facility>(facilities.values()).get(listIndex);
                        gridVH.titles[i].setTextColor(Color.BLACK);
                        gridVH.titles[i].setText(facility.getName());
                        gridVH.titles[i].setVisibility(View.VISIBLE);
                        gridVH.layouts[i].setVisibility(View.VISIBLE);
                        Icons.Type iconType = Icons.Type.fromString(facility.getType().toString());
                        gridVH.icons[i].setImageDrawable(iconType.getIconDrawable(getContext(), 11));
                        ColorUtil.tintBackground(gridVH.iconBackgrounds[i], facility.getColor());

                        // The tags tile opens the tag label list instead of a facility search.
                        if (facility.getType().equals(Facility.Type.ASSET)) {
                            gridVH.layouts[i].setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    OpenLinkEvent.link(Link.forTagLabelList()).post();
                                }
                            });
                        } else {
                            gridVH.layouts[i].setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Opens the nearest amenities of this type on the sheet's map,
                                    // or on the location's map when the sheet has none and the
                                    // location is under 60 seconds old; with neither, only the
                                    // search below runs.
                                    if (mapKey != null) {
                                        BottomSheetEvent.showPartial(true).post();
                                        hideKeyboard(SearchBottomSheet.this.getContext());
                                        OpenLinkEvent.link(Link.forNearestAmenitiesByType(facility.getName(), mapKey, facility.getType(), facility.getCategory())).post();
                                    } else if (lastLocation != null && lastLocation.getMapKey() != null && lastLocation.getAgeMillis() < 60000L) {
                                        BottomSheetEvent.showPartial(true).post();
                                        hideKeyboard(SearchBottomSheet.this.getContext());
                                        OpenLinkEvent.link(Link.forNearestAmenitiesByType(facility.getName(), lastLocation.getMapKey(), facility.getType(), facility.getCategory())).post();
                                    }
                                    String query;
                                    // The grouped restroom tile searches all seven restroom types;
                                    // other tiles search their own lower-cased type.
                                    if (facility.getType() == Facility.Type.RESTROOM_ADA && facility.getCategory().equals(GROUPED_RESTROOM)) {
                                        query = "is_facility=true AND (type=restroom_women OR type=restroom_men OR type=restroom OR type=restroom_men_ada OR type=restroom_women_ada OR type=restroom_family OR type=restroom_ada)";
                                    } else {
                                        query = "is_facility=true AND type=" + facility.getType().name().toLowerCase();
                                    }
                                    SearchEvent.forQuery(query, true).post();
                                    // The tile name is written into the box without starting
                                    // another search.
                                    suppressNextQuery = true;
                                    searchView.setQuery(facility.getName(), false);
                                }
                            });
                        }
                    } else {
                        gridVH.titles[i].setVisibility(View.INVISIBLE);
                        gridVH.layouts[i].setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                ViewHolder viewHolder = (ViewHolder) holder;
                final Link link;
                // Result rows index links directly; recent rows skip the grid rows and the title,
                // so with 2 grid rows, position 3 is recent 0.
                if (links != null && links.size() > 0) {
                    link = links.get(position);
                } else {
                    link = recentLinks.get(position - facilityRowCount - 1);
                }
                boolean disabled = link.isDisabled();
                // Truncated to whole meters, so a distance under one meter becomes 0 and hides the
                // distance text.
                int distance = (int) link.getDistance();
                // Every view is reset first because recycled rows keep the state of their previous
                // link.
                viewHolder.icon.setVisibility(View.VISIBLE);
                viewHolder.iconContainer.setVisibility(View.INVISIBLE);
                viewHolder.distance.setVisibility(View.GONE);
                if (link.getKind() == Link.Kind.PLACEMARK || link.getKind() == Link.Kind.SHOW_PLACEMARK_TYPE_ON_MAP) {
                    viewHolder.icon.setImageResource(R.drawable.mr_ic_placemark);
                    // Disabled placemarks get the generic icon on the disabled colour.
                    if (link.isDisabled()) {
                        viewHolder.facilityIcon.setImageDrawable(Icons.Type.GENERIC.getIconDrawable(getContext(), 12));
                        viewHolder.iconContainer.setVisibility(View.VISIBLE);
                        viewHolder.icon.setVisibility(View.INVISIBLE);
                        if (getContext() != null) {
                            ColorUtil.tintBackground(viewHolder.iconBackground, ContextCompat.getColor(getContext(), R.color.mr_icon_disabled), 255);
                        }
                    } else {
                        Facility.Type type = link.getFacilityType();
                        // check if the link is for 'Show on map' and change the type to GENERIC
                        if (link.getKind() == Link.Kind.SHOW_PLACEMARK_TYPE_ON_MAP) {
                            type = Facility.Type.GENERIC;
                            if (getContext() != null) {
                                link.setColor(ContextCompat.getColor(getContext(), R.color.mr_md_gray_600));
                            }
                        }
                        if (type != null) {
                            Icons.Type iconType = Icons.Type.fromString(type.toString());
                            viewHolder.facilityIcon.setImageDrawable(iconType.getIconDrawable(getContext(), 12));
                            viewHolder.iconContainer.setVisibility(View.VISIBLE);
                            viewHolder.icon.setVisibility(View.INVISIBLE);
                            // A link colour of -1 falls back to the colour of the first tile of
                            // the same type, or to gray.
                            if (link.getColor() == -1) {
                                ColorUtil.tintBackground(viewHolder.iconBackground, colorForType(type));
                            } else {
                                ColorUtil.tintBackground(viewHolder.iconBackground, link.getColor(), 255);
                            }
                        }
                    }
                } else if (link.getKind() == Link.Kind.ASSETBEACON) {
                    viewHolder.icon.setImageResource(R.drawable.mr_ic_tag2);
                } else if (link.getKind() == Link.Kind.BEACONTAG) {
                    viewHolder.icon.setImageResource(R.drawable.mr_ic_tag_label);
                }
                viewHolder.title.setText(link.getName());
                // Icon tint and title colour need a context; without one, the row keeps its
                // earlier colours.
                if (getContext() != null) {
                    ColorUtil.tintImageView(viewHolder.icon, ContextCompat.getColor(getContext(), R.color.mr_color_secondary));
                    viewHolder.title.setTextColor(disabled ? ContextCompat.getColor(getContext(), R.color.mr_icon_disabled) : Color.BLACK);
                }
                if (disabled || distance == 0) {
                    // do nothing
                } else {
                    viewHolder.distance.setVisibility(View.VISIBLE);
                    if (UnitLocale.getDefault() == UnitLocale.Metric) {
                        // Values below 1 display as 1, so the text never reads 0.
                        if (Double.compare(distance, 1) < 0) {
                            viewHolder.distance.setText(getString(R.string.mr_search_distance_display_meter, 1));
                        } else {
                            viewHolder.distance.setText(getString(R.string.mr_search_distance_display_meter, distance));
                        }
                    } else {
                        // Imperial units convert the truncated meters, and the result is truncated
                        // again for display.
                        double distanceFeet = UnitLocale.metersToDefaultDistanceMeasure(distance);
                        if (Double.compare(distanceFeet, 1) < 0) {
                            viewHolder.distance.setText(getString(R.string.mr_search_distance_display_feet, 1));
                        } else {
                            viewHolder.distance.setText(getString(R.string.mr_search_distance_display_feet, (int) distanceFeet));
                        }
                    }
                }
                if (getContext() != null) {
                    viewHolder.details.setTextColor(ContextCompat.getColor(getContext(), R.color.mr_md_gray_600));
                }
                // The details line shows, in order of precedence, the disabled text, the
                // shortcut's description or the map label, and it is hidden when none applies.
                if (disabled) {
                    viewHolder.details.setText(getString(R.string.mr_disabled_text));
                    if (getContext() != null) {
                        viewHolder.details.setTextColor(ContextCompat.getColor(getContext(), R.color.mr_icon_disabled));
                    }
                    viewHolder.details.setVisibility(View.VISIBLE);
                } else if (link.getKind() == Link.Kind.SHOW_PLACEMARK_TYPE_ON_MAP) {
                    viewHolder.details.setText(link.getDescription());
                    viewHolder.details.setVisibility(View.VISIBLE);
                } else if (Strings.isNullOrEmpty(link.getMapInfo())) {
                    viewHolder.details.setVisibility(View.GONE);
                } else {
                    viewHolder.details.setText(link.getMapInfo());
                    viewHolder.details.setVisibility(View.VISIBLE);
                }

                viewHolder.root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only links with an id are saved to recents, under the app key of the
                        // sheet's map.
                        if (link.getId() != null) {
                            saveRecent(link, mapKey.getParent());
                        }
                        hideKeyboard(SearchBottomSheet.this.getContext());
                        // A link on another map hides the sheet before it opens; one with no map
                        // (a tag label, a tag never heard) opens in the sheet.
                        if (link.getMapKey() != null && !link.getMapKey().equals(mapKey)) {
                            BottomSheetEvent.hide().post();
                        }
                        OpenLinkEvent.link(link).fromSearch().fromView(view).post();
                        // Choosing a floor shortcut narrows the current list in place instead of
                        // opening new results, then reposts it with the current query.
                        if (link.getKind() == Link.Kind.SHOW_PLACEMARK_TYPE_ON_MAP) {
                            // Drop the clicked link and every link on another map or of another facility type
                            links.remove(link);
                            links.removeIf(otherLink -> isDifferentMap(otherLink));
                            links.removeIf(otherLink -> isDifferentFacilityType(link, otherLink));
                            // Suppress the change of query and keep updating it manually
                            suppressNextQuery = true;
                            searchView.setQuery(link.getTitle(), false);
                            SearchResultsEvent.forResults(links, query).post();
                        }
                    }

                    private boolean isDifferentMap(Link linkToCheck) {
                        // Reads the sheet's map key at click time; a link with no map is not on it.
                        return !mapKey.equals(linkToCheck.getMapKey());
                    }

                    private static boolean isDifferentFacilityType(Link firstLink, Link secondLink) {
                        // Compares enum constants by reference, so two links with null types count
                        // as the same type.
                        return secondLink.getFacilityType() != firstLink.getFacilityType();
                    }
                });
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Any result turns every row into a link row, hiding the grid and the recents.
            if (links != null && links.size() > 0) {
                return linkType;
            }
            if (facilityRowCount > 0 && position < facilityRowCount) {
                return facilityType;
            }
            // Without results, the row right after the grid is the recents title.
            return (position == facilityRowCount) ? sectionType : linkType;
        }

        @Override
        public int getItemCount() {
            // With results, the count is the number of results; otherwise it is the grid rows
            // plus, when recents exist, one title row and the recents.
            int numItems = 0;
            if (links != null && links.size() > 0) {
                numItems = links.size();
            } else {
                numItems += recentLinks != null && recentLinks.size() > 0 ? recentLinks.size() + 1 : 0;
                numItems += facilityRowCount;
            }
            return numItems;
        }

        /**
         * Returns the colour of the first tile with the same type, or gray when none matches.
         */
        int colorForType(Facility.Type type) {
            Collection<Facility> list = facilities.values();
            if (null != list && (!list.isEmpty())) {
                for (Facility facility : list) {
                    if (facility.getType().name().equals(type.name())) {
                        return facility.getColor();
                    }
                }
            }
            return ContextCompat.getColor(getContext(), R.color.mr_md_gray_600);
        }

        /**
         * Holds one result or recent row: a plain icon for tags and plain placemarks, or a tinted
         * facility icon inside iconContainer.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout root;
            ImageView icon;
            TextView title;
            TextView details;
            TextView distance;
            RelativeLayout iconContainer;
            ImageView iconBackground;
            ImageView facilityIcon;

            public ViewHolder(RelativeLayout v) {
                super(v);
                this.root = v;
                this.icon = (ImageView) v.findViewById(R.id.fs_li_icon);
                this.title = (TextView) v.findViewById(R.id.fs_li_link_title);
                this.details = (TextView) v.findViewById(R.id.fs_li_link_details);
                this.distance = (TextView) v.findViewById(R.id.fs_li_link_distance);
                this.iconContainer = (RelativeLayout) v.findViewById(R.id.fs_icon_container);
                this.iconBackground = (ImageView) v.findViewById(R.id.fs_icon_background);
                this.facilityIcon = (ImageView) v.findViewById(R.id.fs_facility_icon);
            }
        }

        class SectionTitleViewHolder extends RecyclerView.ViewHolder {
            View separator;
            TextView nameText;

            SectionTitleViewHolder(RelativeLayout v) {
                super(v);
                this.separator = v.findViewById(R.id.fel_section_separator);
                this.nameText = (TextView) v.findViewById(R.id.fel_section_name);
            }
        }

        class FacilityGridViewHolder extends RecyclerView.ViewHolder {
            /**
             * Four slots per row, matching the four tiles that a grid row shows.
             */
            RelativeLayout[] layouts = new RelativeLayout[4];
            ImageView[] icons = new ImageView[4];
            ImageView[] iconBackgrounds = new ImageView[4];
            TextView[] titles = new TextView[4];

            FacilityGridViewHolder(LinearLayout v) {
                super(v);
                this.layouts[0] = (RelativeLayout) v.findViewById(R.id.fs_facility_icon_0);
                this.layouts[1] = (RelativeLayout) v.findViewById(R.id.fs_facility_icon_1);
                this.layouts[2] = (RelativeLayout) v.findViewById(R.id.fs_facility_icon_2);
                this.layouts[3] = (RelativeLayout) v.findViewById(R.id.fs_facility_icon_3);
                for (int i = 0; i < 4; i++) {
                    this.icons[i] = (ImageView) this.layouts[i].findViewById(R.id.fs_facility_icon_view);
                    this.iconBackgrounds[i] = (ImageView) this.layouts[i].findViewById(R.id.fs_facility_icon_background);
                    this.titles[i] = (TextView) this.layouts[i].findViewById(R.id.fs_facility_icon_title);
                }
            }

        }
    }

}
