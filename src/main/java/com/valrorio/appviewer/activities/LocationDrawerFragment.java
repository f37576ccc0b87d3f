/*
 * Shows the navigation drawer: a search box, a list of locations grouped by organization, a
 * settings entry, a recent-location entry and a logout entry. Search runs through EventBus: each
 * text change posts a LocationSearchEvent, which onLocationSearchEvent turns into a network
 * request, and the grouped result comes back as a LocationsResultEvent that fills the adapter on
 * the main thread. Events are received only between onStart and onStop, where the fragment
 * registers and unregisters itself. Choosing a location first clears per-location state through
 * logout(false) and then posts a LocationChangeRequest, while the logout entry clears the whole
 * session and restarts at StartupActivity. A one-shot device location fix is stored in the adapter
 * so rows can show distances.
 */
package com.valrorio.appviewer.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.volley.VolleyError;
import com.valrorio.appviewer.MeridianApplication;
import com.valrorio.appviewer.R;
import com.valrorio.appviewer.requests.LocationsRequest;
import com.valrorio.appviewer.utils.WhitelabelPrefsManager;
import com.valrorio.appviewer.utils.log.WhitelabelLogger;
import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.internal.analytics.AnalyticsEventUtils;
import com.valrorio.meridian.internal.analytics.MeridianAnalytics;
import com.valrorio.meridian.internal.util.Dev;
import com.valrorio.meridian.internal.util.UnitLocale;
import com.valrorio.meridian.locationsharing.LocationSharing;
import com.valrorio.meridian.maps.mapSheet.SearchBottomSheet;
import com.valrorio.meridian.requests.MeridianRequest;
import com.valrorio.meridian.triggers.TriggersService;
import com.valrorio.meridian.views.RippleView;
import com.google.android.gms.location.LocationResult;

import app.databinding.NavDrawerBinding;
import com.valrorio.meridian.maps.mapSheet.BaseEvent;
import com.valrorio.appviewer.events.LocationChangeRequest;
import com.valrorio.appviewer.events.LoggedOutEvent;
import com.valrorio.appviewer.events.ChangeMapEvent;
import com.valrorio.appviewer.utils.glide.GlideImageLoader;
import model.LocationEntry;
import model.LocationOrganization;
import model.LocationItem;
import com.valrorio.appviewer.utils.views.DialogUtils;
import com.valrorio.appviewer.utils.views.ViewUtils;
import app.util.DistanceUnits;
import app.util.LocationProvider;
import app.util.SsoHelper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LocationDrawerFragment extends Fragment implements LocationProvider.LocationListener, LocationsAdapter.OnLocationClickListener
{
    protected final WhitelabelLogger logger = WhitelabelLogger.getLogger(getClass().getSimpleName()).withFeature(WhitelabelLogger.Feature.UI);
    /**
     * Used only to schedule the delayed list refresh in startLocationUpdates.
     */
    private final Handler handler = new Handler();
    private LocationsAdapter locationsAdapter;
    private NavDrawerBinding binding;
    /**
     * Holds the most recent search request so a newer search or onStart can cancel it before
     * another one starts.
     */
    private MeridianRequest locationsRequest;
    /**
     * Shown while a location loads. It is dismissed by refreshLocationList, by the load callbacks
     * in onLocationClick, or by onDestroyView.
     */
    private ProgressDialog loadingDialog;
    private LocationProvider locationUpdater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        binding = NavDrawerBinding.inflate(inflater, container, false);
        View view = binding.getRoot();
        // A LinearLayout skips its own drawing by default, so this turns drawing back on for the
        // drawer item container.
        binding.drawerItems.setWillNotDraw(false);

        binding.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                // Returning false leaves submit to SearchView's default handling, since searching
                // already happens on every text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText)
            {
                // A search is posted on every keystroke. The handler cancels the request still in
                // flight, so a slow earlier query does not overwrite the newest one.
                LocationSearchEvent.create(newText).post();
                return true;
            }
        });

        binding.list.setLayoutManager(new LinearLayoutManager(view.getContext()));
        // Stops the RecyclerView from taking part in nested scrolling with its parent.
        binding.list.setNestedScrollingEnabled(false);
        // The logout section is built once per view, unlike drawerItems, which is rebuilt on
        // every resume.
        View separator = getLayoutInflater().inflate(R.layout.drawer_separator, binding.logoutItemList, false);
        binding.logoutItemList.addView(separator);
        addMenuItem(getString(R.string.logout), getString(R.string.logout_icon), binding.logoutItemList);

        // The adapter lives only as long as the view. It is nulled in onDestroyView, so the event
        // handlers check it for null.
        locationsAdapter = new LocationsAdapter();
        locationsAdapter.setListener(this);
        binding.list.setAdapter(locationsAdapter);

        return view;
    }

    @Override
    public void onDestroyView()
    {
        // Dismissed here so the dialog does not outlive the view it was shown over.
        if(loadingDialog != null)
        {
            loadingDialog.dismiss();
        }

        if(binding != null)
        {
            binding.drawerItems.removeAllViews();
            // Removing the listener stops a detached SearchView from posting more search events.
            binding.searchView.setOnQueryTextListener(null);
        }

        super.onDestroyView();
        // The request callbacks can arrive after this point, which is why they check binding for
        // null.
        binding = null;
        locationsAdapter = null;
    }

    /**
     * This subscriber uses EventBus's default posting thread mode, so it runs on whatever thread
     * posted the event. The searchView listener and onStart both post from the UI.
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void onLocationSearchEvent(LocationSearchEvent event)
    {
        if (locationsRequest != null)
        {
            locationsRequest.cancel();
        }

            // Without a session token no request is sent. The null result makes
            // onLocationsResultEvent clear the adapter, and refreshLocationList then hides the
            // list.
            if (MeridianApplication.getUserSession().getSessionToken() == null)
            {
                LocationsResultEvent.create(null).post();
                return;
            }

        // At most 20 results are asked for, and the query is trimmed first, so "  lab " is
        // searched as "lab".
        locationsRequest = new LocationsRequest.LocationsRequestBuilder()
                .setLimit(20)
                .setQuery(event.getQuery().trim())
                .setContext(getContext())
                .setResponseListener(new LocationsRequest.LocationsResponseListener()
                {
                    @Override
                    public void onResponse(List<LocationEntry> locations, String cursor)
                    {
                        if (binding != null)
                        {
                            binding.progress.setVisibility(View.GONE);
                        }
                        // Raw entries are grouped into sorted organizations before they are handed
                        // to the main-thread handler.
                        LocationsResultEvent.create(groupLocations(locations)).post();
                    }
                })
                .setErrorListener(new MeridianRequest.ErrorListener()
                {
                    @Override
                    public void onError(Throwable e)
                    {
                        if (binding != null)
                        {
                            binding.progress.setVisibility(View.GONE);
                        }
                        logger.error("Error loading locations", e);
                        // A 401 means the session is no longer accepted. The session is dropped
                        // and LoggedOutEvent is posted instead of a result, so the list stays
                        // hidden.
                        if (e instanceof VolleyError
                                && ((VolleyError) e).networkResponse != null
                                && ((VolleyError) e).networkResponse.statusCode == 401)
                        {
                            MeridianApplication.setUserSession(null);
                            LoggedOutEvent.create().post();
                        }
                        else
                        {
                            // Any other error posts a null result, which empties and hides the
                            // list.
                            LocationsResultEvent.create(null).post();
                        }
                    }
                })
                .build();
        locationsRequest.sendRequest();

        // The progress indicator replaces the list until a response or an error hides it again.
        if (binding != null)
        {
            binding.progress.setVisibility(View.VISIBLE);
            binding.list.setVisibility(View.GONE);
        }
    }

    // Update search results with API response values
    @SuppressWarnings("unused")
    @Subscribe (threadMode = ThreadMode.MAIN)
    public void onLocationsResultEvent(LocationsResultEvent event)
    {
        if (locationsAdapter != null)
        {
            locationsAdapter.items = event.getLocations();
            refreshLocationList();
        }
    }

    /**
     * Carries the grouped organization list, or null when there is no session or the request
     * failed.
     */
    private static class LocationsResultEvent extends BaseEvent
    {
        private List locations;

        public static LocationsResultEvent create(List locations)
        {
            LocationsResultEvent event = new LocationsResultEvent();
            event.locations = locations;
            return event;
        }

        List getLocations()
        {
            return locations;
        }
    }

    /**
     * A null query is stored as "", so the handler's getQuery().trim() cannot hit a null.
     */
    private static class LocationSearchEvent extends BaseEvent
    {
        private String query;

        private LocationSearchEvent(String query)
        {
            this.query = query == null ? "" : query;
        }

        static LocationSearchEvent create(String query)
        {
            return new LocationSearchEvent(query);
        }

        String getQuery()
        {
            return query;
        }
    }

    /**
     * Called on each resume. Clearing first keeps repeated resumes from stacking duplicate rows.
     * The "recent" header and row appear only when a saved app exists.
     */
    protected void rebuildDrawer()
    {
        binding.drawerItems.removeAllViews();
        addMenuItem(getString(R.string.settings_about), getString(R.string.settings_icon), binding.drawerItems);

        LocationItem savedApp = MeridianApplication.loadSavedApp();
        if (null != savedApp)
        {
            TextView title = (TextView) getLayoutInflater().inflate(R.layout.drawer_locations_textview, binding.drawerItems,
                    false);
            title.setText(getString(R.string.recent));
            binding.drawerItems.addView(title);
            addLocationItem(savedApp);
        }
    }

    /**
     * The icon is looked up at runtime by its drawable name. The click handler is handed the
     * parent layout, and onMenuItemClicked uses it to tell which item was tapped.
     */
    private void addMenuItem(String text, String icon, final LinearLayout layout)
    {
        RippleView holder = (RippleView) getLayoutInflater().inflate(R.layout.drawer_list_item, layout, false);

        ImageView iconImage;
        TextView menuText;

        iconImage = holder.findViewById(R.id.menu_icon);
        menuText = holder.findViewById(R.id.menu_text);

        // With no context attached, the icon is left unset and only the text is shown.
        if (getContext() != null) {

            iconImage.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                    getResources().getIdentifier(icon, "drawable", getContext().getPackageName())));
        }
        menuText.setText(text);

        holder.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onMenuItemClicked(layout);
            }
        });
        layout.addView(holder);
    }

    /**
     * Items are told apart only by their container: anything in logoutItemList is logout, and
     * every other item opens settings.
     */
    private void onMenuItemClicked(LinearLayout linearLayout)
    {
        if (linearLayout == binding.logoutItemList)
        {
            MeridianApplication.setUserSession(null);
            if (getActivity() != null)
            {
                SsoHelper.clearSession(getActivity().getApplicationContext());
            }
            // fromUI is true here, so the logout analytics event is logged and the editor token is
            // cleared. It runs before the current app is cleared below, because logout reads the
            // app through loadCurrentApp.
            logout(true);
            // onStart reads this cached result. Removing it makes the next start run a fresh
            // search instead of showing the old list.
            MeridianApplication.getAppState().remove("AppViewerLocationsRequest");
            WhitelabelPrefsManager.getSharedInstance().setSsoPrompt("login");
            MeridianApplication.setCurrentApp(null);
            startActivity(new Intent(getContext(), StartupActivity.class));
            // requireActivity throws if the fragment is no longer attached.
            requireActivity().finish();
        }
        else
        {
            startActivity(new Intent(getContext(), SettingsActivity.class));
        }
    }

    /**
     * Builds the row for the saved app: an initials bitmap icon, its name, and a distance when one
     * is known.
     */
    private void addLocationItem(LocationItem savedItem)
    {
        RippleView view = (RippleView) getLayoutInflater().inflate(R.layout.drawer_list_location_item, binding.drawerItems, false);

        ImageView locationIcon;
        TextView locationName;
        TextView distanceText;

        locationIcon = view.findViewById(R.id.menu_location_icon);
        locationName = view.findViewById(R.id.menu_location_name);
        distanceText = view.findViewById(R.id.menu_location_distance);

        if (savedItem.getLocation() != null && getContext() != null)
        {
            ViewUtils.setTint(locationIcon, ContextCompat.getColor(getContext().getApplicationContext(), R.color.app_color_primary));
            // The sizes are given in dp and converted to pixels, so the icon keeps the same
            // physical size on every screen density.
            Bitmap bitmap = locationsAdapter.renderInitialsBitmap(savedItem.getLocation().getName(),
                    savedItem.getLocation().getIcon(),
                    Dev.get().dpToPix(48f),
                    Dev.get().dpToPix(48f),
                    Dev.get().dpToPix(24f),
                    ContextCompat.getColor(getContext(), R.color.app_color_primary));

            // The generated bitmap is passed to the image loader as PNG bytes
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            GlideImageLoader.with(getContext().getApplicationContext()).load(stream.toByteArray())
                    .transform(new com.bumptech.glide.load.resource.bitmap.CircleCrop())
                    .into(locationIcon);
        }

        locationName.setText(savedItem.getLocation().getName());


        // A distance is shown only when device location is enabled and the stored distance is zero
        // or more. A negative value hides the text. Kilometres or miles are chosen from the
        // default UnitLocale.
        if (getContext() != null && Dev.isLocationEnabled(getContext()) && savedItem.getLocation().getDistance() >= 0)
        {
            if (UnitLocale.getDefault() == UnitLocale.Metric)
            {
                distanceText.setText(getString(R.string.distance_kms, DistanceUnits.metersToKilometers(savedItem.getLocation().getDistance())));
            }
            else
            {
                distanceText.setText(getString(R.string.distance_miles, DistanceUnits.metersToMiles(savedItem.getLocation().getDistance())));
            }
        }
        else
        {
            distanceText.setVisibility(View.GONE);
        }

        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Any dialog still showing is dismissed before the reference is replaced, so it is
                // not left on screen without a handle.
                if(loadingDialog != null)
                {
                    loadingDialog.dismiss();
                }

                loadingDialog = DialogUtils.createProgressDialog(getContext(), getString(R.string.loading_location));
                loadingDialog.show();
                // logout(false) clears per-location state but keeps the editor token and logs no
                // logout event, and only then is the location change posted.
                logout(false);
                LocationChangeRequest.create(savedItem.getLocation().getKey()).post();
            }
        });

        binding.drawerItems.addView(view);
    }

    /**
     * Resets state tied to the current location. fromUI is true only for the logout item: then it
     * also logs analytics and clears the editor token. Switching locations passes false.
     */
    private void logout(boolean fromUI)
    {
        if (fromUI)
        {
            AnalyticsEventUtils.logCustomEvent("logout", MeridianAnalytics.Type.SESSION.getCategoryName());
        }
        ChangeMapEvent.create(null).post();

        if (MeridianApplication.getCurrentSharingUser() != null && getContext() != null)
        {
            LocationSharing.shared().deleteProfile(getContext(), null);
        }
        MeridianApplication.setCurrentProfile(null);

        if (MeridianApplication.isMonitoringTriggers())
        {
            // Needs the fragment to be attached, because requireActivity throws otherwise.
            TriggersService.stopMonitoring(requireActivity());
            MeridianApplication.setMonitoringTriggers(false);
        }

        if (getContext() != null)
        {
            SearchBottomSheet.clearSearchRecents(null, getContext());
        }
        WhitelabelPrefsManager.getSharedInstance().clearTriggerMessage();

        // When location uploading is running and a context exists, clearing the user waits for the
        // stop callback. In every other case it happens at once.
        if (MeridianApplication.loadCurrentApp(false).isLocationSharingEnabled())
        {
            if (LocationSharing.shared().isUploadingServiceRunning())
            {
                LocationSharing.Listener listener = new LocationSharing.Listener()
                {
                    @Override
                    public void onPostingLocationUpdatesStarted()
                    {

                    }

                    @Override
                    public void onPostingLocationUpdatesStopped()
                    {
                        // The listener removes itself, so it handles just the one stop it was
                        // added for.
                        LocationSharing.shared().removeListener(this);
                        LocationSharing.shared().setCurrentUser(null);
                        if (fromUI)
                        {
                            Meridian.getShared().setEditorToken(null);
                        }
                    }

                    @Override
                    public void onFriendsUpdated(List friends) {

                    }
                };
                if (getContext() != null)
                {
                    LocationSharing.shared().addListener(listener);
                    LocationSharing.shared().stopPostingLocationUpdates(getContext().getApplicationContext());
                }
                else
                {
                    LocationSharing.shared().setCurrentUser(null);
                    if (fromUI)
                    {
                        Meridian.getShared().setEditorToken(null);
                    }
                }
            }
            else
            {
                LocationSharing.shared().setCurrentUser(null);
                if (fromUI)
                {
                    Meridian.getShared().setEditorToken(null);
                }
            }
            // These two preference writes run right away, before any asynchronous stop callback
            // fires.
            WhitelabelPrefsManager.getSharedInstance().setFriendsUser(null);
            WhitelabelPrefsManager.getSharedInstance().setShareMyLocation(true);
        }
        else if (fromUI)
        {
            Meridian.getShared().setEditorToken(null);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        rebuildDrawer();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // The guard avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }

        if (locationsRequest != null)
        {
            locationsRequest.cancel();
        }

        if (getContext() != null)
        {
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            {
                startLocationUpdates();
            }
        }

        // A cached result from app state is regrouped and shown without a network call. Otherwise
        // an empty-query search is posted. Because registration happened above, that post is
        // delivered to onLocationSearchEvent on this thread.
        if (MeridianApplication.getAppState() != null && MeridianApplication.getAppState().get("AppViewerLocationsRequest") != null)
        {
            locationsAdapter.items = groupLocations((List) MeridianApplication.getAppState().get("AppViewerLocationsRequest"));
            refreshLocationList();
        }
        else
        {
            LocationSearchEvent.create("").post();
        }
    }

    /**
     * Permission is checked again here even though the caller already checked it.
     */
    private void startLocationUpdates()
    {
        if (getContext() != null && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        {
            locationUpdater = new LocationProvider();
            locationUpdater.startLocationUpdates(getContext(), this);
            // Redraws the list 3000 ms later, giving onLocationResult time to set the adapter's
            // userLocation.
            handler.postDelayed(this::refreshLocationList, 3000);
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // After this the fragment gets no search or result events until onStart registers it
        // again.
        if (EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().unregister(this);
        }

        stopLocationUpdates();
    }

    private void stopLocationUpdates()
    {
        if (locationUpdater != null)
        {
            locationUpdater.stopLocationUpdates();
        }
    }

    /**
     * Every refresh also ends any pending loading dialog, and that includes the delayed refresh
     * from startLocationUpdates.
     */
    private void refreshLocationList()
    {
        if (loadingDialog != null)
        {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        if (locationsAdapter != null)
        {
            locationsAdapter.notifyDataSetChanged();

            // A null or empty result hides the list. binding is non-null here because it is set
            // and cleared together with the adapter.
            if(locationsAdapter.items == null || locationsAdapter.items.isEmpty())
            {
                binding.list.setVisibility(View.GONE);
            }
            else
            {
                binding.list.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Turns a raw list of LocationEntry into a list of LocationOrganization, each holding its
     * entries. Organizations are matched with equals through contains and indexOf, so the first
     * instance seen collects every entry that has an equal organization.
     */
    private List groupLocations(List locations)
    {
        List    groupedLocations = new ArrayList();

        for (Object obj : locations)
        {
            LocationEntry   locEntry = (LocationEntry)obj;

            // Entries without an organization are dropped, so the output can be shorter than the
            // input, or empty.
            if (null == locEntry.getOrganization())
            {
                logger.debug("Skipping location %s because the organization is null", locEntry.getName());
                continue;
            }
            
            if (!groupedLocations.contains(locEntry.getOrganization()))
            {
                groupedLocations.add(locEntry.getOrganization());
            }

            LocationOrganization groupedOrg = (LocationOrganization) groupedLocations.get(
                    groupedLocations.indexOf(locEntry.getOrganization()));

            groupedOrg.addLocation(locEntry);
        }

        // Sorts by String.compareTo on the name, which is case-sensitive. For example, with A (org
        // Y), B (org X) and C (org Y), the result is [X{B}, Y{A, C}], and "Zeta" sorts before
        // "alpha".
        Collections.sort(groupedLocations, new Comparator<LocationOrganization>() {
            @Override
            public int compare(LocationOrganization o1, LocationOrganization o2) {
                return o1.getName().compareTo(o2.getName());
            }
        });

        return groupedLocations;
    }

    /**
     * Called by the adapter with the tapped location's id. The change request is keyed by
     * EditorKey.forApp(id), and its callback ends the loading dialog.
     */
    @Override
    public void onLocationClick(String id)
    {
        loadingDialog = DialogUtils.createProgressDialog(getContext(), getString(R.string.loading_location));
        loadingDialog.show();
        logout(false);

        AnalyticsEventUtils.logCustomEvent("location_changed", MeridianAnalytics.Type.ENGAGEMENT.getCategoryName(), "location_id", id);

        LocationChangeRequest.createWithCallback(EditorKey.forApp(id), new LocationChangeRequest.LocationLoadCallback()
        {
            @Override
            public void onLoadError()
            {
                // The error alert appears only if the dialog is still showing. If something else
                // has already dismissed it, the failure gets no alert.
                if (loadingDialog != null && loadingDialog.isShowing())
                {
                    loadingDialog.dismiss();
                    DialogUtils.createAlertDialog(getContext(), getString(R.string.wl_error), getString(R.string.loading_location_error)).show();
                }
            }

            @Override
            public void onLoadComplete()
            {
                if (loadingDialog != null && loadingDialog.isShowing())
                {
                    loadingDialog.dismiss();
                }
            }
        }).post();
    }

    @Override
    public void onLocationResult(LocationResult location)
    {
        // Only fixes with an accuracy above 0 and below 8000 are used. An accuracy of 25 is
        // accepted, while 0 or 9000 is ignored and updates keep running.
        if (location != null && location.getLastLocation() != null &&
                location.getLastLocation().getAccuracy() > 0 &&
                location.getLastLocation().getAccuracy() < 8000)
        {
            if (locationsAdapter != null)
            {
                locationsAdapter.userLocation = location.getLastLocation();
            }
            // Updates stop after the first usable fix. The list picks up the new location through
            // the delayed refresh, not from here.
            stopLocationUpdates();
        }

    }
}
