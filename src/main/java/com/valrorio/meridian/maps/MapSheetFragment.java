/*
 * Runs a map screen from the arguments its Builder packs. onCreate resolves the map key and the
 * app key above it. onCreateView wires the map view, the step control and the bottom sheet, then
 * starts a two-stage load: maps first, then facilities, and the map is shown only after both
 * succeed. Event-bus subscription and location listening follow onStart and onStop, and
 * onDestroyView cancels every request still in flight and disposes the map view and the tag
 * stream. A static table of placemark counts by type is shared by all instances and refilled
 * whenever a map's placemarks finish loading. A destination given early stays pending until both a
 * location and a rendered map exist.
 */
package com.valrorio.meridian.maps;

import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.R;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.editor.Facility;
import com.valrorio.meridian.editor.Placemark;
import com.valrorio.meridian.location.MeridianLocation;
import com.valrorio.meridian.location.MeridianLocationManager;
import com.valrorio.meridian.location.MeridianOrientation;
import com.valrorio.meridian.locationsharing.Friend;
import com.valrorio.meridian.locationsharing.LocationSharing;
import com.valrorio.meridian.locationsharing.LocationSharingException;
import com.valrorio.meridian.log.MeridianLogger;
import com.valrorio.meridian.maps.directions.Directions;
import com.valrorio.meridian.maps.directions.DirectionsControl;
import com.valrorio.meridian.maps.directions.DirectionsDestination;
import com.valrorio.meridian.maps.directions.DirectionsResponse;
import com.valrorio.meridian.maps.directions.DirectionsSource;
import com.valrorio.meridian.maps.directions.Route;
import com.valrorio.meridian.maps.directions.RouteStep;
import com.valrorio.meridian.maps.mapSheet.AmenitiesBottomSheet;
import com.valrorio.meridian.maps.mapSheet.BottomSheetEvent;
import com.valrorio.meridian.maps.mapSheet.BottomSheetStateEvent;
import com.valrorio.meridian.maps.mapSheet.FriendMarker;
import com.valrorio.meridian.maps.mapSheet.ImageTagMarker;
import com.valrorio.meridian.maps.mapSheet.Link;
import com.valrorio.meridian.maps.mapSheet.MapChangedEvent;
import com.valrorio.meridian.maps.mapSheet.OpenLinkEvent;
import com.valrorio.meridian.maps.mapSheet.SearchBottomSheet;
import com.valrorio.meridian.maps.mapSheet.TagBottomSheet;
import com.valrorio.meridian.maps.mapSheet.TagLabelBottomSheet;
import com.valrorio.meridian.requests.FacilitiesRequest;
import com.valrorio.meridian.requests.MapsRequest;
import com.valrorio.meridian.requests.MeridianRequest;
import com.valrorio.meridian.requests.SearchRequest;
import com.valrorio.meridian.search.LocalSearch;
import com.valrorio.meridian.search.LocalSearchResponse;
import com.valrorio.meridian.search.LocalSearchResult;
import com.valrorio.meridian.search.SearchResponse;
import com.valrorio.meridian.search.SearchResult;
import com.valrorio.meridian.tags.TagBeacon;
import com.valrorio.meridian.tags.TagStream;
import com.valrorio.meridian.util.Strings;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The map screen: the map (MapView) with the step control over it and a bottom sheet below. Once
 * the app's maps and facilities are loaded it shows the map and puts the search sheet into the
 * bottom sheet; the sheets talk to it through events: OpenLinkEvent (a placemark opens the host's
 * placemark sheet, a facility tile the amenities sheet, a tag the tag sheet, the tags tile the tag
 * label list, a label its tags in search), BottomSheetEvent and BottomSheetStateEvent
 * (the sheet's state). It posts MapChangedEvent when it shows another map. Directions to a
 * destination start from the device's location (MeridianLocationManager, only where the blue-dot
 * feature is bought) as soon as it is known, and the step control shows the route.
 */
public class MapSheetFragment extends Fragment implements MeridianLocationManager.LocationUpdateListener,
        Directions.DirectionsRequestListener {

    /**
     * Every log line of this screen carries the directions feature, including the tag, amenity and
     * friend messages.
     */
    private static final MeridianLogger logger = MeridianLogger.forTag("MapSheetFragment").andFeature(MeridianLogger.Feature.DIRECTIONS);
    /**
     * These are the argument keys for the Builder's Bundle; onCreate reads the values back under
     * the same strings.
     */
    private static final String MAP_KEY = "meridian.MapSheetFragment.MapKey";
    private static final String MAP_INFO = "meridian.MapSheetFragment.MapInfo";
    private static final String MAP_OPTIONS = "meridian.MapSheetFragment.MapOptions";
    private static final String SHOW_FRIENDS = "meridian.MapSheetFragment.ShowFriends";
    private static final String FRIEND_KEY = "meridian.MapSheetFragment.FriendKey";
    private static final String DESTINATION = "meridian.MapSheetFragment.Destination";
    /**
     * Matches every restroom type in one query. It is used instead of a single type= clause when
     * the link's category is the grouped restroom category.
     */
    private static final String GROUPED_RESTROOM_QUERY = "is_facility=true AND (type=restroom_women OR type=restroom_men OR type=restroom OR type=restroom_men_ada OR type=restroom_women_ada OR type=restroom_family OR type=restroom_ada)";

    /**
     * Static and concurrent, so the counts outlive any one screen and can be read from anywhere.
     * Entries are keyed by map id, and each entry is replaced whole on every placemark load.
     */
    private static final Map<String, HashMap<String, PlacemarkCountTuple>> placemarkTypesByMap = new ConcurrentHashMap<>();

    /** How many placemarks of one type a map has, and the first of them. */
    public static class PlacemarkCountTuple {
        /**
         * Incremented once for each placemark of the type, so it is at least 1 in every tuple that
         * setPlacemarksForMap stores.
         */
        public int count;
        /**
         * The first placemark seen of this type; later placemarks of the same type only raise the
         * count.
         */
        private final Placemark placemark;

        PlacemarkCountTuple(Placemark placemark) {
            this.placemark = placemark;
        }

        public Placemark getPlacemark() {
            return placemark;
        }
    }

    /** What the map screen asks of its host. */
    public interface MapSheetEventListener {
        /** The map and the search sheet are in place. */
        void onSheetLoaded();

        /** Asks the host for the CALL_PHONE permission a sheet's phone row needs; true when it asked. */
        boolean onCallPermissionRequested();

        /** The host's sheet for a placemark picked on the map or in search; null shows none. */
        default Fragment onPlacemarkSheetRequested(String title, EditorKey placemarkKey) {
            return null;
        }
    }

    /**
     * Collects arguments into one Bundle, and every build call hands that same Bundle object to
     * its fragment. setMapKey or setMapInfo must be called, because onCreate needs a map key.
     */
    public static class Builder {
        private final Bundle args = new Bundle();

        public Builder setMapKey(EditorKey mapKey) {
            args.putSerializable(MAP_KEY, mapKey);
            return this;
        }

        /** The map shown when no map key is set. */
        public Builder setMapInfo(MapInfo mapInfo) {
            args.putSerializable(MAP_INFO, mapInfo);
            return this;
        }

        public Builder setMapOptions(MapOptions mapOptions) {
            args.putSerializable(MAP_OPTIONS, mapOptions);
            return this;
        }

        public Builder showFriends(boolean showFriends) {
            args.putBoolean(SHOW_FRIENDS, showFriends);
            return this;
        }

        /** The friend to show on the map. */
        public Builder setFriend(String friendKey) {
            args.putString(FRIEND_KEY, friendKey);
            return this;
        }

        /** Where directions lead once the map is shown. */
        public Builder setDestination(DirectionsDestination destination) {
            args.putSerializable(DESTINATION, destination);
            return this;
        }

        public MapSheetFragment build() {
            MapSheetFragment fragment = new MapSheetFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }

    /**
     * Starts as the key from the arguments and is overwritten by showMap, so it names the map
     * shown last. Its parent is the app key that every request uses.
     */
    private EditorKey mapKey;
    /** The friends screens read these: whether friends are shown, and the friend to show. */
    boolean showFriends;
    String friendKey;
    /**
     * A destination waiting for a location. startDirections clears it once a route request is
     * made.
     */
    private DirectionsDestination pendingDestination;
    private MapSheetEventListener sheetListener;
    private MapView.MapEventListener mapEventListener;

    private MapView mapView;
    private DirectionsControl directionsControl;
    private BottomSheetBehavior<View> sheetBehavior;
    /**
     * Every map of the app, keyed by map id and filled by loadMaps. showMapOf and mapName look
     * maps up here, so keys of maps outside the app are ignored.
     */
    private final HashMap<String, MapInfo> mapInfos = new HashMap<>();
    private ArrayList<Facility> facilities = new ArrayList<>();
    /**
     * The load-chain request currently in flight, so onDestroyView can cancel whichever stage is
     * running. It is null once the chain succeeds or fails.
     */
    private MeridianRequest<?> loadRequest;
    private MeridianLocationManager locationManager;
    /**
     * The latest location from the location manager. findAmenities uses it only while it is under
     * a minute old.
     */
    private MeridianLocation location;
    private Directions directions;
    /**
     * The first route of the latest directions response. The step control's indices point into its
     * steps.
     */
    private Route route;
    private SearchRequest amenitiesRequest;
    private LocalSearch amenitiesSearch;
    private TagStream tagStream;
    /**
     * One marker per tag beacon, keyed by the beacon, so an update finds and replaces the old
     * marker. Lookups go through TagBeacon's equals and hashCode.
     */
    private final HashMap<TagBeacon, ImageTagMarker> tagMarkers = new HashMap<>();
    /**
     * Markers placed by showFriendMarkers, kept so that the next call can remove them before
     * adding new ones.
     */
    private final List<FriendMarker> friendMarkers = new ArrayList<>();
    /** The MAC of the tag whose sheet was opened last; it hears that tag's updates. */
    private String openTagMac;

    /** The map's placemark types by type name, or null when the map's placemarks are not loaded. */
    public static HashMap<String, PlacemarkCountTuple> getPlacemarkTypesForMap(String mapId) {
        return placemarkTypesByMap.get(mapId);
    }

    /** Records a map's placemarks as they load, counted by type name; those without one are left out. */
    public static void setPlacemarksForMap(String mapId, Collection<Placemark> placemarks) {
        HashMap<String, PlacemarkCountTuple> types = new HashMap<>();
        for (Placemark placemark : placemarks) {
            if (placemark.getTypeName() == null) {
                continue;
            }
            // Example: placemarks of types cafe, cafe and lift give {cafe: count 2 holding the
            // first cafe, lift: count 1}. An empty collection stores an empty table, which callers
            // can tell apart from null, meaning not loaded.
            PlacemarkCountTuple tuple = types.get(placemark.getTypeName());
            if (tuple == null) {
                tuple = new PlacemarkCountTuple(placemark);
                types.put(placemark.getTypeName(), tuple);
            }
            tuple.count++;
        }
        // The map's table is replaced rather than merged, so a reload drops types that are no
        // longer present.
        placemarkTypesByMap.put(mapId, types);
    }

    public void setMapSheetEventListener(MapSheetEventListener listener) {
        this.sheetListener = listener;
    }

    public void setMapEventListener(MapView.MapEventListener listener) {
        this.mapEventListener = listener;
    }

    public MapView getMapView() {
        return mapView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws when the fragment was given no arguments, for example when it
        // was not made by the Builder.
        Bundle args = requireArguments();
        mapKey = (EditorKey) args.getSerializable(MAP_KEY);
        // With no map key, the MapInfo argument must be present; otherwise getKey is called on
        // null and throws NullPointerException.
        if (mapKey == null) {
            mapKey = ((MapInfo) args.getSerializable(MAP_INFO)).getKey();
        }
        showFriends = args.getBoolean(SHOW_FRIENDS);
        friendKey = args.getString(FRIEND_KEY);
        pendingDestination = (DirectionsDestination) args.getSerializable(DESTINATION);
        // The location manager is bound to the app key, the parent of the map key, and reports
        // back to this fragment's LocationUpdateListener methods.
        locationManager = new MeridianLocationManager(requireContext(), mapKey.getParent(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mr_map_sheet, container, false);
        mapView = view.findViewById(R.id.mr_map_view);
        // Map events pass through MapEvents. It forwards them to the host listener, and it also
        // records placemarks and retries pending directions.
        mapView.setMapEventListener(new MapEvents());
        mapView.setPlacemarkListener(placemark -> openPlacemark(placemark.getName(), placemark.getKey()));
        directionsControl = view.findViewById(R.id.mr_directions_control);
        directionsControl.setListener(this::onDirectionsStepChanged);
        sheetBehavior = BottomSheetBehavior.from(view.findViewById(R.id.mr_bottom_sheet));
        // Loading starts here rather than in onCreate because its callbacks use the views found
        // just above.
        loadMaps();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The check matters because EventBus throws when a subscriber that is already registered
        // registers again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Location is listened for only when the shared configuration turns on the blue dot.
        // onStop stops listening unconditionally.
        if (Meridian.getShared().showBlueDot()) {
            locationManager.startListeningForLocation();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        locationManager.stopListeningForLocation();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Every outstanding request is cancelled so that no callback reaches views that are gone.
        // The directions and amenity listeners hold this fragment.
        if (loadRequest != null) {
            loadRequest.cancel();
        }
        if (amenitiesRequest != null) {
            amenitiesRequest.cancel();
        }
        if (amenitiesSearch != null) {
            amenitiesSearch.cancel();
        }
        if (directions != null) {
            directions.cancel();
        }
        mapView.dispose();
        if (tagStream != null) {
            tagStream.dispose();
            tagStream = null;
        }
    }

    /** Loads the app's maps, then its facilities, then shows the map and the search sheet. */
    private void loadMaps() {
        // The maps callback starts the facilities request, so facilities are asked for only after
        // the maps succeed. A failure at either stage goes to onLoadError and ends the chain.
        final EditorKey appKey = mapKey.getParent();
        MapsRequest mapsRequest = new MapsRequest(appKey);
        mapsRequest.setListener(maps -> {
            for (MapInfo map : maps) {
                // Maps are keyed by bare id, which is how onMapsLoaded, showMapOf and mapName look
                // them up.
                mapInfos.put(map.getKey().getId(), map);
            }
            FacilitiesRequest facilitiesRequest = new FacilitiesRequest(appKey);
            facilitiesRequest.setListener(loaded -> {
                loadRequest = null;
                // Copied into a new list, which the search and amenities sheets are given.
                facilities = new ArrayList<>(loaded);
                onMapsLoaded();
            });
            facilitiesRequest.setErrorListener(this::onLoadError);
            // loadRequest moves to the second stage before that stage is sent, so a cancel during
            // the facilities request stops it.
            loadRequest = facilitiesRequest;
            facilitiesRequest.sendRequest();
        });
        mapsRequest.setErrorListener(this::onLoadError);
        loadRequest = mapsRequest;
        mapsRequest.sendRequest();
    }

    /**
     * Clears the load request and tells the host; without a host listener the failure goes
     * unreported. Failures from the map view arrive here too.
     */
    private void onLoadError(Throwable error) {
        loadRequest = null;
        if (mapEventListener != null) {
            mapEventListener.onMapLoadFail(error);
        }
    }

    private void onMapsLoaded() {
        // The requested map must be one of the app's maps. Otherwise the load fails with
        // IllegalArgumentException and nothing is shown.
        MapInfo map = mapInfos.get(mapKey.getId());
        if (map == null) {
            onLoadError(new IllegalArgumentException("The app has no map " + mapKey));
            return;
        }
        // A search sheet is added only when the container is empty, so a restored fragment keeps
        // the sheet it had. commitNow puts the sheet in place before the host hears onSheetLoaded.
        if (getChildFragmentManager().findFragmentById(R.id.mr_bottom_sheet) == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.mr_bottom_sheet, SearchBottomSheet.newInstance(mapKey, facilities, mapInfos, null))
                    .commitNow();
        }
        showMap(map);
        if (sheetListener != null) {
            sheetListener.onSheetLoaded();
        }
    }

    private void showMap(MapInfo map) {
        // mapKey is set first so that the event, the tags and the friend markers all see the new
        // map.
        mapKey = map.getKey();
        mapView.setMap(map);
        new MapChangedEvent(mapKey).post();
        showTags();
        showFriendMarkers();
    }

    /**
     * With friends shown, a FriendMarker at the last location of each sharing friend on this map
     * (only the friend asked for, when there is one).
     */
    private void showFriendMarkers() {
        for (FriendMarker marker : friendMarkers) {
            mapView.removeMarker(marker);
        }
        friendMarkers.clear();
        if (!showFriends) {
            return;
        }
        // Captures the map shown when the request is made. A reply that arrives after a map
        // switch, or after the activity or view is gone, is dropped.
        final EditorKey shownMap = mapKey;
        LocationSharing.shared().getFriends(new LocationSharing.Callback<List<Friend>>() {
            @Override
            public void onSuccess(List<Friend> friends) {
                if (getActivity() == null || mapView == null || !shownMap.equals(mapKey)) {
                    return;
                }
                for (Friend friend : friends) {
                    // Example: with friendKey null, every sharing friend located on this map is
                    // shown; a set friendKey narrows that to the friends whose key matches it.
                    if (friend.isSharing() && friend.getLocation() != null && mapKey.equals(friend.getLocation().getMapKey())
                            && (friendKey == null || friendKey.equals(friend.getKey()))) {
                        FriendMarker marker = new FriendMarker(getActivity(), friend);
                        friendMarkers.add(marker);
                        mapView.addMarker(marker);
                    }
                }
            }

            @Override
            public void onError(LocationSharingException e) {
                logger.d("No friends to show: " + e.getErrorMessage());
            }
        });
    }

    /** Shows the map of that key when it is another of the app's maps. */
    private void showMapOf(EditorKey key) {
        // Null keys, the current map and keys outside the app's maps are ignored, so a link to the
        // map already shown does not reload it.
        if (key != null && !key.equals(mapKey) && mapInfos.containsKey(key.getId())) {
            showMap(mapInfos.get(key.getId()));
        }
    }

    /** Puts the sheet into the bottom sheet over the one there; back returns to it. */
    public void showSheet(Fragment sheet) {
        // Added to the back stack so that back restores the previous sheet. The commit runs later,
        // but the bottom sheet's state changes at once.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.mr_bottom_sheet, sheet)
                .addToBackStack(null)
                .commit();
        sheetBehavior.setState(BottomSheetBehavior.STATE_HALF_EXPANDED);
    }

    private void openPlacemark(String title, EditorKey placemarkKey) {
        // With no host listener, or a host that returns null, a picked placemark opens nothing.
        Fragment sheet = sheetListener != null ? sheetListener.onPlacemarkSheetRequested(title, placemarkKey) : null;
        if (sheet != null) {
            showSheet(sheet);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenLinkEvent(OpenLinkEvent event) {
        Link link = event.getLink();
        switch (link.getKind()) {
            case PLACEMARK:
                // Switches to the placemark's map first, then builds the placemark key under that
                // link's map key.
                showMapOf(link.getMapKey());
                openPlacemark(link.getName(), new EditorKey(link.getId(), link.getMapKey()));
                break;
            case SHOW_PLACEMARK_TYPE_ON_MAP:
                showMapOf(link.getMapKey());
                break;
            case NEAREST_AMENITIES_BY_TYPE:
                findAmenities(link);
                break;
            case ASSETBEACON:
                // Remembered so that updateTags can forward this tag's live positions to the sheet
                // opened below.
                openTagMac = link.getId();
                showSheet(TagBottomSheet.newInstance(link.getName(), link.getId(), mapKey.getParent()));
                break;
            case TAG_LABEL_LIST:
                showSheet(TagLabelBottomSheet.newInstance(mapKey.getParent()));
                break;
            case BEACONTAG:
                // A label lists its tags in the search sheet.
                getChildFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                // Popping is immediate so the search sheet is on top before the query tag_ids:
                // plus the label id is posted.
                SearchEvent.forQuery("tag_ids:" + link.getId()).post();
                break;
            case SEARCH:
                // Only clears the back stack, which uncovers the base search sheet.
                getChildFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                break;
            case DIRECTIONS_TO_TAG:
                // Directions here lead to the tag's point on its map rather than to a placemark.
                startDirections(DirectionsDestination.forMapPoint(link.getMapKey(), link.getX(), link.getY()));
                break;
            default:
                logger.d("No sheet for a " + link.getKind() + " link");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBottomSheetEvent(BottomSheetEvent event) {
        // The sheet sets the bottom sheet's state directly; the target state is passed to
        // BottomSheetBehavior as given.
        sheetBehavior.setState(event.targetState());
    }

    /** A sheet that starts (they send 7, a state of their own) shows the bottom sheet if it is hidden. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBottomSheetStateEvent(BottomSheetStateEvent event) {
        // Other states are left alone, so a sheet starting never collapses a bottom sheet that is
        // already showing.
        if (sheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    /**
     * The amenities of the link's facility type: the nearest ones with their distances when the
     * device's location is known, else the server's matches. When there are some, the amenities sheet
     * lists them, saying when none is on the map shown.
     */
    private void findAmenities(final Link link) {
        // The facility type's enum name is lowercased for the query, so a constant named NAME
        // gives type=name; the grouped restroom category uses the combined query instead.
        final String query = SearchBottomSheet.GROUPED_RESTROOM.equals(link.getCategory())
                ? GROUPED_RESTROOM_QUERY
                : "is_facility=true AND type=" + link.getFacilityType().name().toLowerCase();
        // One list gathers the results, from the local search or from every server page, and goes
        // to the sheet once.
        final ArrayList<Link> links = new ArrayList<>();
        // The local search runs only with a location younger than 60000 ms, one minute. An older
        // or missing location falls back to a server search without distances.
        if (location != null && location.getAgeMillis() < 60000L) {
            // Asks for at most the 10 nearest matches. Errors are only logged, so no sheet
            // appears.
            amenitiesSearch = new LocalSearch.Builder()
                    .setApp(mapKey.getParent())
                    .setQuery(query + " AND kind:placemark")
                    .setLimit(10)
                    .setLocation(location)
                    .setListener(new LocalSearch.LocalSearchListener() {
                        @Override
                        public void onSearchComplete(LocalSearchResponse response) {
                            for (LocalSearchResult result : response.getResults()) {
                                links.add(Link.fromAmenitiesPlacemark(result.getPlacemark(), result.getDistance(),
                                        mapName(result.getPlacemark().getKey().getParent())));
                            }
                            showAmenities(link, links);
                        }

                        @Override
                        public void onSearchError(Throwable error) {
                            logger.w("Amenities search failed", error);
                        }
                    })
                    .build();
            amenitiesSearch.start();
            return;
        }
        // Asks for up to 50 matches. onResponse may run for several pages, each one appending, and
        // onComplete shows the total.
        amenitiesRequest = new SearchRequest.Builder()
                .setAppKey(mapKey.getParent())
                .setQuery(query + " AND kind:placemark")
                .setLimit(50)
                .setListener(new MeridianRequest.PageListener<SearchResponse>() {
                    @Override
                    public void onResponse(SearchResponse response) {
                        for (SearchResult result : response.getResults()) {
                            Link amenity = Link.forSearchResult(result);
                            // Each result is labelled with its map's display name, which is null
                            // when the map is not one of the app's.
                            amenity.setMapInfo(mapName(amenity.getMapKey()));
                            links.add(amenity);
                        }
                    }

                    @Override
                    public void onComplete() {
                        amenitiesRequest = null;
                        showAmenities(link, links);
                    }
                })
                .setErrorListener(error -> logger.w("Amenities search failed", error))
                .build();
        amenitiesRequest.sendRequest();
    }

    private void showAmenities(Link link, ArrayList<Link> links) {
        // With no results there is no sheet; isAdded stops callbacks that arrive after the
        // fragment has left its host.
        if (links.isEmpty() || !isAdded()) {
            return;
        }
        boolean onMap = false;
        for (Link amenity : links) {
            // onMap ends true if any amenity lies on the map now shown.
            onMap |= mapKey.equals(amenity.getMapKey());
        }
        showSheet(AmenitiesBottomSheet.newInstance(link.getName(), links, onMap, mapName(mapKey), facilities));
    }

    /** "Group - Map" (or the map's name alone) for one of the app's maps; null for others. */
    private String mapName(EditorKey key) {
        MapInfo map = key != null ? mapInfos.get(key.getId()) : null;
        if (map == null) {
            return null;
        }
        // Example: group North Tower and map Level 2 give North Tower - Level 2; a null or empty
        // group gives just Level 2.
        return Strings.isNullOrEmpty(map.getGroupName()) ? map.getName() : map.getGroupName() + " - " + map.getName();
    }

    /**
     * Asks for a route from the device's location to the destination and shows it in the step
     * control. While the location is unknown, it waits for the first one.
     */
    public void startDirections(DirectionsDestination destination) {
        // Uses the last location delivered here first, then the manager's cached last location.
        MeridianLocation from = location != null ? location : locationManager.getLastLocation();
        if (from == null) {
            // With neither, the destination is held; onLocationUpdate or the next render finish
            // tries again.
            pendingDestination = destination;
            return;
        }
        pendingDestination = null;
        // Only one route request runs at a time; a new call cancels the one before it.
        if (directions != null) {
            directions.cancel();
        }
        directions = new Directions.Builder()
                .setAppKey(mapKey.getParent())
                .setSource(DirectionsSource.forLocation(from))
                .setDestination(destination)
                .setListener(this)
                .build();
        directions.calculate();
    }

    @Override
    public void onDirectionsRequestStart() {
    }

    @Override
    public void onDirectionsRequestComplete(DirectionsResponse response) {
        // An empty response, or one that arrives after the view was torn down, changes nothing;
        // only the first route is ever shown.
        if (response.getRoutes().isEmpty() || mapView == null) {
            return;
        }
        route = response.getRoutes().get(0);
        mapView.setRoute(route);
        directionsControl.setVisibility(View.VISIBLE);
        directionsControl.setRoute(route);
        directionsControl.setStepIndex(0);
        // The bottom sheet is hidden so that the route and the step control, starting at step 0,
        // have the screen.
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    @Override
    public void onDirectionsRequestCanceled() {
    }

    @Override
    public void onDirectionsRequestError(Throwable err) {
        logger.w("No route", err);
    }

    /** Each step shows the map it is on. */
    private void onDirectionsStepChanged(int index) {
        // The index comes from the step control, which gets a route only in
        // onDirectionsRequestComplete, so route is set by then; a step on another app map switches
        // to it.
        RouteStep step = route.getSteps().get(index);
        showMapOf(step.getMapKey());
    }

    @Override
    public void onLocationUpdate(MeridianLocation location) {
        // Stored first so that a pending startDirections below uses this location.
        this.location = location;
        mapView.updateLocation(location);
        // Pending directions start only once the maps are loaded, which is shown by the current
        // map being in mapInfos.
        if (pendingDestination != null && mapInfos.containsKey(mapKey.getId())) {
            startDirections(pendingDestination);
        }
    }

    @Override
    public void onLocationError(Throwable error) {
        logger.w("No location", error);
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

    /**
     * Shows the map's tags live from the tracking service (TagStream) as markers when the tags
     * setting is on; TagStream itself starts only where the tags SKU is bought. The open tag sheet
     * hears its tag's updates (UpdateTagLocationEvent).
     */
    private void showTags() {
        // The previous stream and markers belong to the map shown before, so they are dropped
        // before anything new is set up.
        if (tagStream != null) {
            tagStream.dispose();
            tagStream = null;
        }
        for (ImageTagMarker marker : tagMarkers.values()) {
            mapView.removeMarker(marker);
        }
        tagMarkers.clear();
        if (!Meridian.getShared().showTags()) {
            return;
        }
        // Stream callbacks are posted to the main thread, where views and the marker map are
        // touched. Each list is copied first, so later changes by the stream do not affect the
        // posted work.
        final Handler main = new Handler(Looper.getMainLooper());
        tagStream = new TagStream.Builder().addMapKey(mapKey).setListener(new TagStream.Listener() {
            @Override
            public void onTagsUpdated(List<TagBeacon> beaconList) {
                final List<TagBeacon> beacons = new ArrayList<>(beaconList);
                main.post(() -> updateTags(beacons, false));
            }

            @Override
            public void onTagsRemoved(List<TagBeacon> beaconList) {
                final List<TagBeacon> beacons = new ArrayList<>(beaconList);
                main.post(() -> updateTags(beacons, true));
            }
        }).build();
        tagStream.startUpdatingTags();
    }

    /** A moved tag's marker is put anew at its place; a removed tag's marker goes. */
    private void updateTags(List<TagBeacon> beacons, boolean removed) {
        if (mapView == null || getActivity() == null) {
            return;
        }
        for (TagBeacon beacon : beacons) {
            // Removing first means an update replaces the marker: the old one goes and a new one
            // is placed for the beacon. For a removal only that first half runs.
            ImageTagMarker marker = tagMarkers.remove(beacon);
            if (marker != null) {
                mapView.removeMarker(marker);
            }
            if (!removed) {
                marker = new ImageTagMarker(getActivity(), beacon);
                tagMarkers.put(beacon, marker);
                mapView.addMarker(marker);
                // The MAC is compared ignoring case; a null openTagMac never matches, because
                // equalsIgnoreCase returns false for null.
                if (beacon.getMac() != null && beacon.getMac().equalsIgnoreCase(openTagMac)) {
                    TagBottomSheet.UpdateTagLocationEvent.update(beacon).post();
                }
            }
        }
    }

    /** Hands the map's events on to the host's listener, and keeps the placemarks of each map shown. */
    private class MapEvents implements MapView.MapEventListener {
        @Override
        public void onMapLoadStart() {
            if (mapEventListener != null) {
                mapEventListener.onMapLoadStart();
            }
        }

        @Override
        public void onMapLoadFinish() {
            if (mapEventListener != null) {
                mapEventListener.onMapLoadFinish();
            }
        }

        @Override
        public void onMapLoadFail(Throwable throwable) {
            // Map view failures take the same path as load-chain failures, which also clears
            // loadRequest.
            onLoadError(throwable);
        }

        @Override
        public void onLocationUpdated(MeridianLocation location) {
            if (mapEventListener != null) {
                mapEventListener.onLocationUpdated(location);
            }
        }

        @Override
        public void onOrientationUpdated(MeridianOrientation orientation) {
            if (mapEventListener != null) {
                mapEventListener.onOrientationUpdated(orientation);
            }
        }

        @Override
        public void onMapTransformChange(Matrix transform) {
            if (mapEventListener != null) {
                mapEventListener.onMapTransformChange(transform);
            }
        }

        @Override
        public void onMapRenderFinish() {
            if (mapEventListener != null) {
                mapEventListener.onMapRenderFinish();
            }
            // Render finish is the second trigger for pending directions, for a location that
            // arrived before the map was ready.
            if (pendingDestination != null) {
                startDirections(pendingDestination);
            }
        }

        @Override
        public void onPlacemarksLoadFinish() {
            // Uses the map view's own key, which names the map whose placemarks just loaded.
            setPlacemarksForMap(mapView.getMapKey().getId(), mapView.getPlacemarks());
            if (mapEventListener != null) {
                mapEventListener.onPlacemarksLoadFinish();
            }
        }
    }
}
