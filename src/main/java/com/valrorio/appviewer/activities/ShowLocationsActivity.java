/*
 * Shows the user's locations grouped by organization, with a search box and a drawer whose one row
 * logs out. onCreate sends users without a session token to StartupActivity. Otherwise onStart
 * shows the raw list cached in app state under "AppViewerLocationsRequest", or fetches it. Fetch
 * and search responses are grouped and posted as a LocationsEvent, which onLocationsResultEvent
 * puts into the adapter on the main thread before redrawing. Typing posts a SearchTextEvent, which
 * onSearchEvent turns into either a search request or a repost of the cached list. Logout clears
 * the session, the editor token and the cache, then returns to StartupActivity.
 */
package com.valrorio.appviewer.activities;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.volley.VolleyError;
import com.valrorio.appviewer.MeridianApplication;
import com.valrorio.appviewer.R;
import com.valrorio.appviewer.requests.LocationsRequest;
import com.valrorio.appviewer.utils.WhitelabelPrefsManager;
import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.internal.analytics.AnalyticsEventUtils;
import com.valrorio.meridian.internal.analytics.MeridianAnalytics;
import com.valrorio.meridian.requests.MeridianRequest;
import com.valrorio.meridian.util.Strings;
import com.valrorio.meridian.views.RippleView;
import com.google.android.gms.location.LocationResult;

import app.databinding.ShowLocationsBinding;
import com.valrorio.meridian.maps.mapSheet.BaseEvent;
import com.valrorio.appviewer.events.LocationChangeRequest;
import com.valrorio.appviewer.events.LoggedOutEvent;
import com.valrorio.appviewer.events.SearchTextEvent;
import model.LocationEntry;
import model.LocationOrganization;
import app.friends.EventBusActivity;
import com.valrorio.appviewer.utils.views.DialogUtils;
import com.valrorio.appviewer.utils.views.ViewUtils;
import app.util.LocationProvider;
import app.util.SsoHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShowLocationsActivity extends EventBusActivity implements LocationProvider.LocationListener, LocationsAdapter.OnLocationClickListener
{
    /**
     * Starting value of retryCount and the limit it is compared with. A 401 triggers a token
     * refresh only while retryCount is not above this value, so with 0 one refresh is tried before
     * logout.
     */
    public static final int INITIAL_RETRY_COUNT = 0;

    private ShowLocationsBinding binding;
    /**
     * Bound to the looper of the thread that constructs the activity. Its pending redraw is
     * removed in onDestroy.
     */
    private Handler handler = new Handler();
    /**
     * Stays null when fine location permission is missing, which stopLocationUpdates checks for.
     */
    private LocationProvider locationProvider;
    private LocationsAdapter adapter;
    private SearchView searchView;
    /**
     * Shown while a tapped location loads. Its callbacks check that it is still showing before
     * dismissing it.
     */
    private Dialog loadingDialog;
    /**
     * Shown while the first fetch runs. updateLocationsView dismisses it and clears it.
     */
    private ProgressDialog progressDialog;
    /**
     * True once the list has been drawn. onStart fetches only while this is false and nothing is
     * cached.
     */
    private boolean locationsLoaded;

    private ActionBarDrawerToggle drawerToggle;
    /**
     * Latest search text, used to word the empty-list message.
     */
    private String searchQuery;

    /**
     * Kept so that onStart can cancel it and a successful token refresh can resend the same
     * request.
     */
    private MeridianRequest locationsRequest;
    /**
     * The last search sent. It is cancelled when a newer query arrives, so only one search is in
     * flight.
     */
    private MeridianRequest searchRequest;
    /**
     * Number of token refreshes tried for the current run of 401 failures. It is reset on success
     * or logout.
     */
    private int retryCount;

    /**
     * Rebuilds the drawer list with a single logout row. The row's icon is found by the drawable
     * name held in R.string.logout_icon and is tinted with the hint colour.
     */
    private void addLogoutItem() {
        // Clearing first keeps repeated calls from stacking several logout rows.
        binding.aslDrawerItemsList.removeAllViews();
        RippleView view = (RippleView) getLayoutInflater().inflate(R.layout.drawer_list_item, binding.aslDrawerItemsList, false);
        ImageView icon = view.findViewById(R.id.menu_icon);
        TextView text = view.findViewById(R.id.menu_text);
        icon.setImageBitmap(BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(getString(R.string.logout_icon), "drawable", getPackageName())));
        ViewUtils.tint(icon, ContextCompat.getColor(this, R.color.appviewer_hint_color));
        text.setText(getString(R.string.logout));
        text.setTextColor(ContextCompat.getColor(this, R.color.appviewer_hint_color));
        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                performLogout();
            }
        });
        binding.aslDrawerItemsList.addView(view);
    }

    /**
     * Builds and sends the full-list request with fetchAll and a limit of 50. A response caches
     * the raw list, posts it grouped and resets the retry count. A 401 leads to a token refresh or
     * to logout.
     */
    private void requestLocations() {
        locationsRequest = new LocationsRequest.LocationsRequestBuilder()
                .setResponseListener(new LocationsRequest.LocationsResponseListener()
                {
                    @Override
                    public void onResponse(List<LocationEntry> locations, String lastCreatedAt) {
                        // save locations
                        MeridianApplication.getAppState().put("AppViewerLocationsRequest", locations);
                        // post event
                        LocationsEvent.create(groupLocationsByOrganization(locations)).post();
                        // Reset so that a later 401 is again allowed one token refresh.
                        retryCount = 0;
                    }
                })
                .setErrorListener(new MeridianRequest.ErrorListener()
                {
                    @Override
                    public void onError(Throwable error) {
                        logger.warn("Error requesting locations", error);
                        // Any failure other than an HTTP 401 redraws with whatever the adapter
                        // holds, with the error as the empty-state text, and leaves the list to be
                        // fetched again on the next onStart. Only a 401 goes on to a token refresh.
                        if (!(error instanceof VolleyError) || ((VolleyError)error).networkResponse == null || ((VolleyError)error).networkResponse.statusCode != 401)
                        {
                            // Called before the text is set, because updateLocationsView writes
                            // its own empty message, which the next line overwrites.
                            updateLocationsView();
                            binding.aslEmptyText.setText(getString(R.string.wl_error_generic));
                            locationsLoaded = false;
                            return;
                        }

                        // Example: the first 401 finds retryCount at 0, raises it to 1 and
                        // refreshes. If the resent request also gets a 401, 1 > 0, so the user is
                        // logged out and the count goes back to 0.
                        if (retryCount > INITIAL_RETRY_COUNT)
                        {
                            performLogout();
                            retryCount = INITIAL_RETRY_COUNT;
                            return;
                        }

                        retryCount++;
                        SsoHelper.performTokenRefresh(getApplicationContext(), true, new SsoHelper.TokenCallback()
                        {
                            @Override
                            public void onSuccess()
                            {
                                // Resends the request held in the field, with the same listeners,
                                // so its outcome passes through this handler again.
                                locationsRequest.sendRequest();
                            }

                            @Override
                            public void onFailure()
                            {
                                // A failed refresh logs out at once, without touching retryCount.
                                performLogout();
                            }
                        });
                    }
                })
                .fetchAll()
                .setLimit(50)
                .setContext(this)
                .build();

        locationsRequest.sendRequest();
    }

    /**
     * Runs only when fine location permission is granted. Without it, no provider is created and
     * no redraw is scheduled.
     */
    private void startLocationUpdates() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationProvider = new LocationProvider();
            locationProvider.startLocationUpdates(getApplicationContext(), this);
            // Redraw the rows then, with their distances if a location has come by now
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs on the handler's thread three seconds later, unless onDestroy has
                    // removed it first.
                    adapter.notifyDataSetChanged();
                }
            }, 3000);
        }
    }

    /**
     * Logs the analytics event, clears the user session, sets the SSO prompt to "login" and clears
     * the editor token. It then drops the cached list so the next screen starts empty, and
     * replaces this activity with StartupActivity.
     */
    private void performLogout() {
        AnalyticsEventUtils.logCustomEvent("logout", MeridianAnalytics.Type.SESSION.getCategoryName());
        MeridianApplication.setUserSession(null);
        WhitelabelPrefsManager.getSharedInstance().setSsoPrompt("login");
        Meridian.getShared().setEditorToken(null);
        // Remove locations
        MeridianApplication.getAppState().remove("AppViewerLocationsRequest");
        // Return to the startup activity
        startActivity(new Intent(getApplicationContext(), StartupActivity.class));
        finish();
    }

    /**
     * Groups entries under their organization objects in first-seen order, then sorts the groups
     * by name. Example: entries A (org X), B (org Y) and C (org X) give X holding A and C, and Y
     * holding B. Entries with no organization are logged and skipped.
     */
    private List<LocationOrganization> groupLocationsByOrganization(List<LocationEntry> locations) {
        List<LocationOrganization> organizations = new ArrayList<>();
        for (LocationEntry entry : locations) {
            if (entry.getOrganization() != null) {
                // contains and indexOf match by equals, so equal organizations share one group and
                // the first-seen instance collects the entries. Each lookup scans the whole list.
                if (!organizations.contains(entry.getOrganization())) {
                    organizations.add(entry.getOrganization());
                }
                // addLocation is called on the organization object itself, so the entry is added
                // to that shared object.
                organizations.get(organizations.indexOf(entry.getOrganization())).addLocation(entry);
            } else {
                logger.debug("Skipping location %s because the organization is null", entry.getName());
            }
        }
        // Sort organizations by name
        Collections.sort(organizations, new Comparator<LocationOrganization>()
        {
            @Override
            public int compare(LocationOrganization o1, LocationOrganization o2) {
                // String.compareTo is case-sensitive, so "Beta" sorts before "alpha".
                return o1.getName().compareTo(o2.getName());
            }
        });
        return organizations;
    }

    /**
     * Does nothing when no provider was created.
     */
    private void stopLocationUpdates() {
        if (locationProvider != null) {
            locationProvider.stopLocationUpdates();
        }
    }

    /**
     * Dismisses the first-fetch dialog, redraws the rows, and shows either the list or the empty
     * view. The empty view's text depends on whether a query is set.
     */
    private void updateLocationsView() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        adapter.notifyDataSetChanged();
        if (adapter.items == null || adapter.items.isEmpty()) {
            binding.aslList.setVisibility(View.GONE);
            binding.aslEmpty.setVisibility(View.VISIBLE);
            // Example: with searchQuery "lib" and no results, the no-results message is formatted
            // with "lib". With no query, the plain empty message is shown.
            if (Strings.isNullOrEmpty(searchQuery)) {
                binding.aslEmptyText.setText(getString(R.string.search_locations_empty_admin));
            } else {
                binding.aslEmptyText.setText(getString(R.string.search_locations_no_results_admin, searchQuery));
            }
        } else {
            binding.aslList.setVisibility(View.VISIBLE);
            binding.aslEmpty.setVisibility(View.GONE);
        }
        // Set even for an empty list. The error path in requestLocations sets it back to false
        // after calling this method.
        locationsLoaded = true;
    }

    /**
     * Shows a loading dialog and posts a LocationChangeRequest for the tapped app's EditorKey. The
     * callback closes the dialog and either logs the change or shows an error.
     */
    @Override
    public void onLocationClick(final String appId) {
        loadingDialog = DialogUtils.createLoadingDialog(getWindow().getContext(), getString(R.string.loading_location));
        loadingDialog.show();
        LocationChangeRequest.create(EditorKey.forApp(appId), new LocationChangeRequest.LocationLoadCallback()
        {
            @Override
            public void onLoadComplete() {
                // The analytics event is logged only while the dialog is still showing, so a
                // dialog that is already gone (onDestroy nulls it) skips both the log and the
                // dismiss.
                if (loadingDialog != null && loadingDialog.isShowing())
                {
                    AnalyticsEventUtils.logCustomEvent("location_changed", MeridianAnalytics.Type.ENGAGEMENT.getCategoryName(), "location_id", appId);
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onLoadError() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // The error dialog appears whether or not the loading dialog was still up.
                Dialog errorDialog = DialogUtils.createErrorDialog(getWindow().getContext(), getString(R.string.wl_error), getString(R.string.loading_location_error));
                errorDialog.show();
            }
        }).post();
    }

    @Override
    public void onLocationResult(LocationResult locationResult) {
        // Accepts a fix only when its accuracy is above 0 and below 8000 metres;
        // Location.getAccuracy returns 0 when no accuracy is known. Example: 12.5 is used, while 0
        // and 9000 are ignored.
        if (locationResult != null
                && locationResult.getLastLocation() != null
                && locationResult.getLastLocation().getAccuracy() > 0
                && locationResult.getLastLocation().getAccuracy() < 8000) {
            adapter.userLocation = locationResult.getLastLocation();
            // One usable fix is enough: updates stop and the adapter keeps that location for its
            // rows.
            stopLocationUpdates();
        }
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen.
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        binding = ShowLocationsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Checked before any setup. finish() plus return leaves the adapter and the drawer unset
        // for this instance.
        if (MeridianApplication.getUserSession() == null || Strings.isNullOrEmpty(MeridianApplication.getUserSession().getSessionToken())) {
            startActivity(new Intent(this, StartupActivity.class));
            finish();
            return;
        }
        ViewUtils.setStatusBarColor(this, ContextCompat.getColor(this, MeridianApplication.getStatusBarColor()));
        binding.aslList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new LocationsAdapter();
        adapter.setListener(this);
        binding.aslList.setAdapter(adapter);
        // ViewGroups skip their own drawing by default; this turns drawing on for the drawer list.
        binding.aslDrawerItemsList.setWillNotDraw(false);
        setSupportActionBar(binding.appvToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        binding.drawer.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        addLogoutItem();
        drawerToggle = new ActionBarDrawerToggle(this, binding.drawer, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        {
            @Override
            public void onDrawerClosed(View view) {
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerOpened(View view) {
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }
        };
        binding.drawer.addDrawerListener(drawerToggle);
        // Matches the toolbar indicator to the drawer's current open or closed state.
        drawerToggle.syncState();
        // Clear the last location
        WhitelabelPrefsManager.getSharedInstance().setLastLocation(null);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            startLocationUpdates();
        }
    }

    /**
     * Inflates the menu, styles the search field and its buttons, tints each ImageButton in the
     * toolbar, and wires the query listener.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_show_locations, menu);
        MenuItem menuItem = menu.findItem(R.id.action_search_apps);
        searchView = (SearchView) menuItem.getActionView();
        if (searchView != null) {
            SearchView.SearchAutoComplete autoComplete = searchView.findViewById(R.id.search_src_text);
            autoComplete.setTextColor(ContextCompat.getColor(this, R.color.appviewer_text_grey_dark));
            autoComplete.setHintTextColor(ContextCompat.getColor(this, R.color.appviewer_text_grey_dark));
            ImageView searchButton = searchView.findViewById(R.id.search_button);
            searchButton.setImageResource(R.drawable.ic_search);
            ViewUtils.tint(searchButton, ContextCompat.getColor(this, R.color.wl_color_primary));

            ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
            closeButton.setImageResource(R.drawable.ic_close);
            ViewUtils.tint(closeButton, ContextCompat.getColor(this, R.color.wl_color_primary));

            // Tint all ImageButton icons in the toolbar
            for (int i = 0; i < binding.appvToolbar.getChildCount(); i++) {
                View child = binding.appvToolbar.getChildAt(i);
                if (child instanceof ImageButton) {
                    Drawable drawable = (((ImageButton)child).getDrawable());
                    drawable.setColorFilter(new BlendModeColorFilter(ContextCompat.getColor(this, R.color.wl_color_primary), BlendMode.SRC_IN));
                }
            }

            // Lets the expanded search field grow to the full screen width.
            searchView.setMaxWidth(getResources().getDisplayMetrics().widthPixels);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
            {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Returning false leaves submission to the SearchView's default handling;
                    // searching happens on each text change instead.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    searchQuery = newText;
                    // Every change, including clearing the text, posts an event for onSearchEvent.
                    SearchTextEvent.create(newText).post();

                    return true;
                }
            });
        }
        return true;
    }

    /**
     * Dismisses both dialogs, detaches the query listener, empties the drawer list, and removes
     * pending handler callbacks such as the delayed redraw.
     */
    @Override
    protected void onDestroy() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (searchView != null) {
            searchView.setOnQueryTextListener(null);
        }
        if (binding != null) {
            binding.aslDrawerItemsList.removeAllViews();
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationsResultEvent(LocationsEvent locationsEvent) {
        // Clearing the query posts the cached full list again, or an empty list when none is
        // cached.
        adapter.items = locationsEvent.getLocations();
        updateLocationsView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoggedOutEvent(LoggedOutEvent loggedOutEvent) {
        // Posted by onSearchEvent when a search gets a 401.
        performLogout();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (drawerToggle.onOptionsItemSelected(menuItem)) {
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * With the default thread mode this runs on the thread that posted, which for the query
     * listener is the UI thread.
     */
    @Subscribe
    public void onSearchEvent(SearchTextEvent event) {
        if (searchRequest != null) {
            // Cancelling the older search keeps only the newest query in flight.
            searchRequest.cancel();
        }
        // Trimming makes a whitespace-only query count as empty: "  " shows the cached list, and "
        // cafe " searches for "cafe".
        if (Strings.isNullOrEmpty(event.getQuery().trim())) {
            List<LocationEntry> cached = (List<LocationEntry>) MeridianApplication.getAppState().get("AppViewerLocationsRequest");
            LocationsEvent.create(cached != null ? groupLocationsByOrganization(cached) : new ArrayList<LocationOrganization>()).post();
        } else {
            // Searches send the trimmed query with a limit of 20. Their response is grouped and
            // posted like the full list, but it is not cached.
            searchRequest = new LocationsRequest.LocationsRequestBuilder()
                .setLimit(20)
                .setContext(this)
                .setQuery(event.getQuery().trim())
                .setResponseListener(new LocationsRequest.LocationsResponseListener()
                {
                    @Override
                    public void onResponse(List<LocationEntry> locations, String lastCreatedAt) {
                        LocationsEvent.create(groupLocationsByOrganization(locations)).post();
                    }
                })
                .setErrorListener(new MeridianRequest.ErrorListener()
                {
                    @Override
                    public void onError(Throwable error) {
                        // A 401 here clears the session and posts LoggedOutEvent, which logs out
                        // through onLoggedOutEvent. Unlike requestLocations, no token refresh is
                        // tried.
                        if (error instanceof VolleyError && ((VolleyError) error).networkResponse != null && ((VolleyError) error).networkResponse.statusCode == 401) {
                            MeridianApplication.setUserSession(null);
                            LoggedOutEvent.create().post();
                        } else {
                            logger.error("Error loading locations", error);
                            // Other errors hide the list and show the generic error, leaving
                            // locationsLoaded and the adapter unchanged.
                            binding.aslList.setVisibility(View.GONE);
                            binding.aslEmpty.setVisibility(View.VISIBLE);
                            binding.aslEmptyText.setText(getString(R.string.wl_error_generic));
                        }
                    }
                })
                .build();

            searchRequest.sendRequest();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (binding != null) {
            // The toolbar background is set to white on every start.
            binding.appvToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        }
        if (locationsRequest != null) {
            // A fetch still running from an earlier start is cancelled before deciding whether to
            // fetch again.
            locationsRequest.cancel();
        }
        // A cached list fills an empty adapter and redraws. Otherwise the list is fetched only if
        // this instance has not already shown it.
        if (MeridianApplication.getAppState() != null && MeridianApplication.getAppState().get("AppViewerLocationsRequest") != null) {
            if (adapter.items == null) {
                // Existing items, such as search results, are kept; the cache only fills an empty
                // adapter.
                adapter.items = groupLocationsByOrganization((List<LocationEntry>) MeridianApplication.getAppState().get("AppViewerLocationsRequest"));
            }
            updateLocationsView();
        } else if (!locationsLoaded) {
            // Any earlier dialog is dismissed first so that only one is on screen.
            // updateLocationsView closes the new one.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            progressDialog = DialogUtils.createLoadingDialog(this, getString(R.string.appviewer_loading_locations));
            progressDialog.show();

            requestLocations();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // startLocationUpdates is called only from onCreate, so updates stopped here are not
        // restarted by onStart.
        stopLocationUpdates();
    }

    /**
     * Carries a grouped list from fetch responses, searches and cache reposts to
     * onLocationsResultEvent. It is private, so only this activity creates it.
     */
    private static class LocationsEvent extends BaseEvent
    {
        private List<LocationOrganization> locations;

        public static LocationsEvent create(List<LocationOrganization> locations) {
            LocationsEvent locationsEvent = new LocationsEvent();
            locationsEvent.locations = locations;
            return locationsEvent;
        }

        List<LocationOrganization> getLocations() {
            return locations;
        }
    }
}
