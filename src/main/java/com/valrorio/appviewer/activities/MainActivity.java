/*
 * Hosts the app's main screen. It checks that the app config is loaded and that maps or blue dot
 * are allowed, builds a bottom navigation whose tabs depend on config and SKUs, and swaps
 * fragments into the container on tab presses, back presses and EventBus events. Deep links, a
 * pending-link intent extra and posted LinkEventPoster events all end in onOpenLinkEvent, which
 * picks a fragment by link kind and may show it after a reveal animation from the tapped view.
 * Location sharing starts from onStart through a private StartSharingEvent and stops through
 * StopSharingEvent. This activity is a LocationSharing listener from onStart to onStop.
 */
package com.valrorio.appviewer.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.valrorio.appviewer.MeridianApplication;
import com.valrorio.appviewer.R;
import com.valrorio.appviewer.events.ChangeToolbarEvent;
import com.valrorio.appviewer.models.Link;
import com.valrorio.appviewer.requests.AppLocationRequest;
import com.valrorio.appviewer.utils.WhitelabelPrefsManager;
import com.valrorio.appviewer.utils.views.RevealBackgroundView;
import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.internal.analytics.AnalyticsEventUtils;
import com.valrorio.meridian.internal.util.Dev;
import com.valrorio.meridian.locationsharing.LocationSharing;
import com.valrorio.meridian.locationsharing.LocationSharingException;
import com.valrorio.meridian.locationsharing.User;
import com.valrorio.meridian.maps.MapInfo;
import com.valrorio.meridian.maps.directions.DirectionsDestination;
import com.valrorio.meridian.requests.MeridianRequest;
import com.valrorio.meridian.util.Strings;
import com.google.android.material.navigation.NavigationBarView;
import com.google.android.material.navigation.NavigationView;

import app.databinding.MainActivityBinding;
import com.valrorio.appviewer.events.AppRestarter;
import com.valrorio.meridian.maps.mapSheet.BaseEvent;
import com.valrorio.appviewer.events.CancelRequestsEvent;
import com.valrorio.appviewer.events.ChangeToolbarAlphaEvent;
import com.valrorio.appviewer.events.EmptyBackStackEvent;
import com.valrorio.appviewer.events.ErrorEvent;
import com.valrorio.appviewer.events.LinkEventPoster;
import com.valrorio.appviewer.events.LocationChangeRequest;
import com.valrorio.appviewer.events.LocationLoggedInEvent;
import com.valrorio.appviewer.events.LoggedOutEvent;
import com.valrorio.appviewer.events.ChangeMapEvent;
import com.valrorio.appviewer.events.PermissionResultRequest;
import com.valrorio.appviewer.events.ToolbarClickRequest;
import com.valrorio.appviewer.events.ToolbarDropdownEvent;
import app.friends.EventBusActivity;
import app.friends.FriendsFragment;
import app.friends.TriggersFragment;
import screens.WebFragment;
import model.LocationItem;
import com.valrorio.appviewer.utils.views.ViewUtils;
import app.util.FriendNotificationHelper;
import app.util.NetworkUtils;
import app.util.UrlUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends EventBusActivity implements RevealBackgroundView.OnStateChangeListener, LocationSharing.Listener {

    /**
     * View binding, assigned in onCreate only after the config-loaded check. It stays null when
     * onCreate returns before inflating, which is why the progress-bar handler checks it.
     */
    private MainActivityBinding binding;

    /**
     * Built in onCreate only once the config and SKU checks pass. On the early returns it stays
     * null, so the configuration-change and toolbar handlers check it before use.
     */
    private ActionBarDrawerToggle drawerToggle;

    /**
     * Reveal origin in screen pixels. Index 0 is the horizontal centre of the source view and
     * index 1 is its top edge, both as filled from getLocationOnScreen. The array is reused for
     * every reveal and read when the pre-draw listener starts the animation.
     */
    private final int[] revealLocation = new int[2];
    /**
     * Counts the delayed StartSharingEvent re-posts made while LocationSharing has no current
     * user. It returns to 0 when a user appears or after the third retry.
     */
    private int retryCount = 0;
    /**
     * Set in onStart when this activity registers as a LocationSharing listener. onStop removes
     * the listener only when this is set.
     */
    private boolean listenerAdded;


    /**
     * Title shown while the drawer is closed. setToolbarTitle updates it so that closing the
     * drawer restores the latest screen title.
     */
    private CharSequence currentTitle;
    /**
     * Activity title captured in onCreate and shown while the drawer is open.
     */
    private CharSequence defaultTitle;

    /**
     * Last map key received in a ChangeMapEvent. The maps tab reopens it instead of the default
     * map. Logout posts a null key, which sends the next maps tab press back to the default map.
     */
    private EditorKey selectedMapKey;

    /**
     * Last style applied by onChangeToolbarEvent. An event with the same style returns early, so
     * the style-specific work and the environment status-bar colour are skipped.
     */
    private ChangeToolbarEvent.ToolbarStyle toolbarStyle;
    /**
     * Fragment waiting for the reveal animation to finish. onRevealStateChanged shows it and then
     * clears this.
     */
    private Fragment pendingFragment;
    /**
     * True until the first onResume finishes, so the location freshness check does not run on the
     * resume that directly follows creation.
     */
    private boolean firstResume;
    private LocationDrawerFragment navigationFragment;
    /**
     * Created lazily on the first triggers tab press and reused afterwards, so switching tabs
     * brings back the same instance.
     */
    private TriggersFragment triggersFragment = null;

    // region lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before either early return, so even a restarting instance begins with its first
        // resume flagged.
        firstResume = true;

        // Not ready yet, so restart the app start cycle
        if (!MeridianApplication.isConfigLoaded()) {
            AppRestarter.get().restart();
            return;
        }

        binding = MainActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // A second guard: even with the config reported as loaded, a null config also restarts the
        // start cycle instead of continuing setup.
        if (null == MeridianApplication.getConfig()) {
            AppRestarter.get().restart();
            return;
        }

        // Check skus
        if (Meridian.getShared().showMaps() || Meridian.getShared().showBlueDot()) {
            // With maps or blue dot available, the window background is cleared and setup
            // continues. Otherwise the rest of onCreate is skipped and only a dialog is shown.
            getWindow().setBackgroundDrawable(null);
        } else {
            //noinspection Convert2Lambda
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs on the main looper 200 ms after onCreate. The dialog is not cancelable,
                    // so OK is its only way out.
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(MainActivity.this)
                            .setCancelable(false)
                            .setTitle(getString(R.string.sku_app_disabled_title))
                            .setMessage(R.string.app_missing_skus)
                            .setPositiveButton(getString(R.string.mr_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Class<?> startupActivity;
                                    try {
                                        // OK goes to ShowLocationsActivity when saved locations
                                        // exist, or to StartupActivity otherwise. If the class
                                        // lookup throws, this activity finishes instead.
                                        if (null != MeridianApplication.getSavedLocations()) {
                                            startupActivity = Class.forName(ShowLocationsActivity.class.getName());
                                        } else {
                                            startupActivity = Class.forName(StartupActivity.class.getName());
                                        }
                                        startActivity(new Intent(MainActivity.this, startupActivity));
                                    } catch (ClassNotFoundException noStartupActivity) {
                                        finish();
                                    }
                                }
                            });

                    alertBuilder.create().show();
                }
            }, 200);

            // Returning here leaves the binding inflated, but the drawer, toolbar and tabs are not
            // set up and drawerToggle stays null.
            return;
        }

        // Every drawer item selection is accepted without further action here. The drawer content
        // comes from LocationDrawerFragment.
        binding.navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                return true;
            }
        });

        // Set up the drawer
        navigationFragment = new LocationDrawerFragment();
        // Kept in navigationFragment so that a login event can rebuild the drawer.
        getSupportFragmentManager().beginTransaction().add(R.id.nav_drawer_fragment_container, navigationFragment).commit();

        // Hide friends tab if location sharing is not enabled
        if (!MeridianApplication.getConfig().isLocationSharingEnabled()) {
            // Tabs are removed before the listener is attached and before the initial selection
            // below, so the default-tab choice only sees the tabs that remain.
            binding.bottomNavigation.getMenu().removeItem(R.id.friends_item);
        }

        // Hide the triggers tab if we don't have the SKU
        if (!Meridian.getShared().showBlueDot()) {
            binding.bottomNavigation.getMenu().removeItem(R.id.triggers_item);
        }

        // Hide map tab if we don't have the SKU or there are no maps
        if (!Meridian.getShared().showMaps() || null == MeridianApplication.getConfig().getMaps() || MeridianApplication.getConfig().getMaps().isEmpty()) {
            // The maps tab needs the maps SKU and a non-empty map list. A null list counts as
            // empty.
            binding.bottomNavigation.getMenu().removeItem(R.id.maps_item);
        }

        // Hide profile tab if location sharing is not enabled
        if (!MeridianApplication.getConfig().isLocationSharingEnabled()) {
            binding.bottomNavigation.getMenu().removeItem(R.id.profile_item);
        }

        // bottom navigation set up
        binding.bottomNavigation.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Lower-cased string form of the item, used to build the analytics name. For
                // example, "Maps" becomes "maps_tab".
                String tabName = item.toString().toLowerCase();
                // Returning false rejects the selection, so the highlighted tab stays where it
                // was.
                if(!MeridianApplication.isTabSwitchingEnabled()) {
                    logger.info("Tab switching disabled");
                    return false;
                }

                BaseFragment newFragment = null;
                if (item.getItemId() == R.id.maps_item) {
                    // First tries the remembered map key, then the default map through openMapById
                    // with no ids. If neither gives a fragment, the press is rejected.
                    if (null != selectedMapKey) {
                        newFragment = openMapForKey(selectedMapKey);
                    }

                    if (null == newFragment) {
                        newFragment = openMapById(null, null, null);
                    }

                    if (null == newFragment) {
                        return false;
                    }
                } else if (item.getItemId() == R.id.friends_item) {
                    newFragment = new FriendsFragment();
                } else if (item.getItemId() == R.id.triggers_item) {
                    if (triggersFragment == null) {
                        triggersFragment = new TriggersFragment();
                    }
                    newFragment = triggersFragment;
                } else if (item.getItemId() == R.id.profile_item) {
                    newFragment = new ProfileFragment();
                } else {
                    // Unknown item ids are accepted but change nothing in the container.
                    return true;
                }

                // Tags are compared so that pressing the current tab again neither replaces the
                // fragment nor logs analytics. The new fragment has already been built by this
                // point and is simply discarded.
                BaseFragment currentFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.container);
                if (null != currentFragment && newFragment.getFragmentTag().equals(currentFragment.getFragmentTag())) {
                    // Already at the requested fragment
                    return true;
                }

                AnalyticsEventUtils.logTabBarPressedUserEngagementEvent(tabName + "_tab", "tab_changed");

                showFragment(newFragment);

                return true;
            }
        });

        ViewUtils.setIndeterminateColor(binding.amLoadingProgressbar.getIndeterminateDrawable(),
                ContextCompat.getColor(getApplicationContext(), R.color.app_color_secondary));
        setSupportActionBar(binding.amToolbar);

        if (null != getSupportActionBar()) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // Both titles start as the activity title. Later, only currentTitle changes.
        currentTitle = defaultTitle = getTitle();

        // setup DrawerToggle
        binding.drawer.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        // Opening the drawer shows defaultTitle and closing it restores currentTitle. Both cases
        // rebuild the options menu.
        drawerToggle = new ActionBarDrawerToggle(this, binding.drawer,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View view) {
                if (null != MainActivity.this.getSupportActionBar()) {
                    MainActivity.this.getSupportActionBar().setTitle(defaultTitle);
                }
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                if (null != MainActivity.this.getSupportActionBar()) {
                    MainActivity.this.getSupportActionBar().setTitle(currentTitle);
                }
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }
        };

        // Set the drawer toggle as the DrawerListener
        binding.drawer.addDrawerListener(drawerToggle);
        // Aligns the toggle indicator with the drawer's current open or closed state.
        drawerToggle.syncState();

        // Runs only on a fresh start. setSelectedItemId fires the selection listener above, which
        // builds and shows the first screen. After recreation the fragment manager restores the
        // container instead.
        if (null == savedInstanceState) {
            if (null != binding.bottomNavigation.getMenu().findItem(R.id.maps_item)) {
                binding.bottomNavigation.setSelectedItemId(R.id.maps_item);
            } else {
                // If there is no maps tab, show triggers
                binding.bottomNavigation.setSelectedItemId(R.id.triggers_item);
            }
        }

        // clicks on the toolbar title area post a click request
        binding.amToolbarClick.setOnClickListener(view -> {
            new ToolbarClickRequest().post();
        });
    }

    private MapFragment openMapForKey(EditorKey key) {
         // The key's parent id is used as the app id. With both ids non-empty, openMapById builds
         // the fragment directly without consulting the config.
         return openMapById(key.getParent().getId(), key.getId(), null);
    }

    private MapFragment openMapForKeyWithDestination(EditorKey key, DirectionsDestination destination) {
         return openMapById(key.getParent().getId(), key.getId(), destination);
    }

    /**
     * Resolution order: both ids non-empty gives a direct key. A non-empty mapId alone is looked
     * up in the config maps. An empty mapId uses the default map. A lookup miss falls back to the
     * default map, and null is returned when no maps exist or no default exists. For example,
     * (null, "m2", null) scans for "m2" and, if absent, opens the default map.
     */
    private MapFragment openMapById(String appId, String mapId, DirectionsDestination directionsDestination) {
        logger.d("Getting map for appId %s and mapId %s", appId, mapId);

        if (!Strings.isNullOrEmpty(appId) && !Strings.isNullOrEmpty(mapId)) {
            return MapFragment.newInstance(EditorKey.forMap(mapId, appId), directionsDestination);
        }

        MapInfo mapInfoToOpen = null;

        if (!Strings.isNullOrEmpty(mapId)) {
            // Look for the map with the given id
            for (MapInfo mapInfo : MeridianApplication.getConfig().getMaps()) {
                if (mapInfo.getKey().getId().equals(mapId)) {
                    mapInfoToOpen = mapInfo;
                    break;
                }
            }
        } else {
            mapInfoToOpen = MeridianApplication.getConfig().getDefaultMap();
        }

        // map id was not found
        if (null == mapInfoToOpen) {
            if (null == MeridianApplication.getConfig().getMaps() || MeridianApplication.getConfig().getMaps().isEmpty()) {
                // no maps to display, return
                return null;
            } else {
                // fall back to the default map
                mapInfoToOpen = MeridianApplication.getConfig().getDefaultMap();
            }
        }

        if (null == mapInfoToOpen) {
            return null;
        }

        // The map key always uses the current app id, not the appId parameter.
        return MapFragment.newInstance(EditorKey.forMap(mapInfoToOpen.getKey().getId(),
                MeridianApplication.getAppId()), directionsDestination);
    }

    /**
     * Accepts the current scheme and the three older or EU variants from string resources. A null
     * scheme is rejected.
     */
    private boolean isUrlScheme(String scheme) {
        if (null == scheme) {
            return false;
        }

        if (scheme.equals(getString(R.string.url_scheme))) {
            return true;
        }

        if (scheme.equals(getString(R.string.url_scheme_eu)) ||
                scheme.equals(getString(R.string.url_scheme_eu_old)) ||
                scheme.equals(getString(R.string.url_scheme_old))) {
            return true;
        }

        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // drawerToggle is null when onCreate stopped early, so it is only updated when it exists.
        if (null != drawerToggle) {
            drawerToggle.onConfigurationChanged(newConfig);
        }

        // Reapplies the status-bar icon style, since the configuration change may switch between
        // dark and light theme.
        updateSystemUiTheme();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Same guard as in onCreate. The process can return here without a loaded config, and in
        // that case the start cycle restarts and nothing else in onStart runs.
        if (!MeridianApplication.isConfigLoaded()) {
            AppRestarter.get().restart();
            return;
        }

        // Sharing needs both the user's preference and the config flag. The listener is registered
        // before StartSharingEvent is posted so that the started and stopped callbacks reach this
        // activity.
        if (WhitelabelPrefsManager.getSharedInstance().isSharingMyLocation() &&
                MeridianApplication.getConfig().isLocationSharingEnabled()) {
            LocationSharing.shared().addListener(this);
            listenerAdded = true;
            LocationSharing.shared().setAppKey(MeridianApplication.getAppKey());
            // StartSharingEvent is posted only when Bluetooth is on. Otherwise the listener is
            // registered but nothing starts.
            if (Dev.isBluetoothEnabled(this)) {
                new StartSharingEvent().post();
            }

        }

        MeridianApplication.getAppId();
        MeridianApplication.getConfig();
        MeridianApplication.setAutoAdvance(true);

        // Paired with the unregister call in onStop.
        NetworkUtils.registerReceiver(this, null);

        // A handled deep link ends onStart here, so a pending-link extra is not checked on this
        // start. The data is cleared so that a later start does not open the same link again.
        if (null != getIntent() && null != getIntent().getData()) {
            if (handleDeepLink(getIntent())) {
                AnalyticsEventUtils.logLifeCycleEvent("app_opened_from_url", null, null, null);
                // Clear out the deep link so it isn't opened on rotate
                getIntent().setData(null);
                return;
            }
        }

        // The pending link travels as a Serializable extra under this key. Posting it sends it
        // through onOpenLinkEvent like any other link.
        if (null != getIntent() && null != getIntent().getSerializableExtra("com.valrorio.appviewer.activities.MainActivity.PENDING_LINK")) {
            Link link = (Link) getIntent().getSerializableExtra("com.valrorio.appviewer.activities.MainActivity.PENDING_LINK");
            // Removed once posted, so a later start does not open the link again.
            getIntent().removeExtra("com.valrorio.appviewer.activities.MainActivity.PENDING_LINK");
            LinkEventPoster.create(link).post();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        NetworkUtils.unregisterReceiver(this);
        if (listenerAdded) {
            LocationSharing.shared().removeListener(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onBackPressed() {
        // A full-screen fragment absorbs Back completely: nothing is popped and the activity does
        // not finish.
        BaseFragment currentFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        if (null != currentFragment && currentFragment.isFullscreen()) {
            return;
        }

        // Back pops only when at least two back-stack entries exist. With one or none it finishes
        // the activity. Tab switches add no entries, because showFragment only adds them for
        // fragments that refresh on resume.
        if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
            finish();
        } else {
            super.onBackPressed();
            // After the pop, the tab matching the restored fragment is highlighted. Other fragment
            // types leave the highlight unchanged.
            Fragment backFragment = getSupportFragmentManager().findFragmentById(R.id.container);
            if (backFragment instanceof TriggersFragment) {
                checkMenuItem(R.id.triggers_item);
            } else if (backFragment instanceof MapFragment) {
                checkMenuItem(R.id.maps_item);
            } else if (backFragment instanceof FriendsFragment) {
                checkMenuItem(R.id.friends_item);
            } else if (backFragment instanceof ProfileFragment) {
                checkMenuItem(R.id.profile_item);
            }
        }
    }

    /**
     * Remember the selected map so the maps tab can open it again
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeMapEvent(ChangeMapEvent event) {
        selectedMapKey = event.getMapKey();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeTitleEvent(ErrorEvent event) {
        // Goes through setToolbarTitle so the title also survives the drawer closing.
        setToolbarTitle(event.getTitle());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeToolbarAlphaEvent(ChangeToolbarAlphaEvent event) {
        throw null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeToolbarEvent(ChangeToolbarEvent event) {
        // Tinting runs on every event, even when the style is unchanged. The drawer indicator is
        // only switched on here, never off. Opening a link is what turns it off.
        tintToolbar();
        if (event.isDrawerToggleEnabled()) {
            if (null != drawerToggle) {
                drawerToggle.setDrawerIndicatorEnabled(true);
            }
        }
        // Styles other than SOLID and NO_TOOLBAR are only recorded. The switch has no branch for
        // them.
        if (this.toolbarStyle == event.getStyle()) {
            return;
        }

        this.toolbarStyle = event.getStyle();
        switch (event.getStyle()) {
            case SOLID:
                applySolidToolbar();
                ViewUtils.setStatusBarColor(this, ContextCompat.getColor(getApplicationContext(),
                        R.color.white));
                break;
            case NO_TOOLBAR:
                hideActionBar();
                ViewUtils.setStatusBarColor(this, ContextCompat.getColor(getApplicationContext(),
                        R.color.white));
                break;
        }
        // In non-production environments the status bar takes the environment colour, overriding
        // the white set above. This only happens when the style actually changed.
        if (!WhitelabelPrefsManager.getSharedInstance().isProductionEnvironment()) {
            ViewUtils.setStatusBarColor(MainActivity.this, ContextCompat.getColor(MainActivity.this,
                    MeridianApplication.getEnvironmentColor()));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEmptyBackStackEvent(EmptyBackStackEvent event) {
        // pop up to and including the tagged entry
        getSupportFragmentManager().popBackStack("POP_TAG", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationStartSharingEvent(StartSharingEvent event) {
        // A stored friends user that is the very object held by LocationSharing starts posting
        // directly. Any other stored user is re-sent through updateUser, saved on success and then
        // started. With no stored user and no running service, the code waits for a current user
        // to appear.
        final User user = WhitelabelPrefsManager.getSharedInstance().getFriendsUser();
        if(null != user) {
            // This is a reference comparison, so an equal but distinct User object still goes
            // through updateUser.
            if (LocationSharing.shared().getCurrentUser() == user) {
                LocationSharing.shared().startPostingLocationUpdates(MainActivity.this);
            } else {
                // re-authorize
                LocationSharing.shared().updateUser(user, new LocationSharing.Callback<User>() {
                    @Override
                    public void onSuccess(User user) {
                        WhitelabelPrefsManager.getSharedInstance().setFriendsUser(user);
                        startLocationSharing();
                    }
                    @Override
                    public void onError(LocationSharingException e) {
                        // Only an error message containing this text clears the session and the
                        // stored user. Any other error is ignored, and sharing simply does not
                        // start.
                        if (null != e.getErrorMessage() && e.getErrorMessage().contains("Invalid username/password")) {
                            Toast.makeText(MainActivity.this, getString(R.string.profile_invalid_credentials), Toast.LENGTH_SHORT).show();
                            LocationSharing.shared().stopPostingLocationUpdates(MainActivity.this);
                            LocationSharing.shared().setCurrentUser(null);
                            WhitelabelPrefsManager.getSharedInstance().setFriendsUser(null);
                            WhitelabelPrefsManager.getSharedInstance().setShareMyLocation(true);
                        }
                    }
                });
            }
        } else if (!LocationSharing.shared().isUploadingServiceRunning()){
            if(null == LocationSharing.shared().getCurrentUser()) {
                // Re-posts itself every 500 ms while no current user exists. Calls one to three
                // schedule retries and raise the count to 1, 2 and 3. The fourth call still
                // without a user resets the count and posts StopSharingEvent.
                if(retryCount < 3) {
                    //noinspection Convert2Lambda
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new StartSharingEvent().post();
                        }
                    }, 500);
                    retryCount++;
                } else {
                    retryCount = 0;
                    new StopSharingEvent().post();
                }
            } else {
                retryCount = 0;
                startLocationSharing();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationStopSharingEvent(StopSharingEvent event) {
        // Does nothing when the service is not running, so the share preference stays as it was.
        if (LocationSharing.shared().isUploadingServiceRunning()) {
            WhitelabelPrefsManager.getSharedInstance().setShareMyLocation(false);
            LocationSharing.shared().stopPostingLocationUpdates(this);
        }
    }

    /**
     * On Login, reset the navigation drawer fragment
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoggedInEvent(LocationLoggedInEvent event) {
        if (null != navigationFragment) {
            navigationFragment.rebuildDrawer();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoggedOutEvent(LoggedOutEvent event) {
        // The cleared map (ChangeMapEvent) goes out before this activity finishes and the app start cycle
        // restarts.
        ChangeMapEvent.create(null).post();
        finish();
        AppRestarter.get().restart();
    }

    // event handlers
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenLinkEvent(LinkEventPoster linkEventPoster) {
        // Logged before the null check, so a null link is logged as "null" and then ignored.
        logger.d("Opening link %s", String.valueOf(linkEventPoster.getLink()));
        BaseFragment newFragment = null;
        Link link = linkEventPoster.getLink();
        View sourceView = linkEventPoster.getView();
        if (link == null) {
            return;
        }

        // the link belongs to another app, so switch to it
        if (null != link.getAppKey() && !MeridianApplication.getAppKey().equals(link.getAppKey())) {
            LocationChangeRequest.create(link.getAppKey()).withLink(link).post();
            return;
        }

        BaseFragment currentFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.container);

        // Each kind either builds a fragment and highlights its tab, opens an external activity,
        // or leaves newFragment null. Only a non-null fragment changes the screen below.
        if (link.getKind() == Link.Kind.PROFILE) {
            if (null == link.getProfileAction()) {
                newFragment = new ProfileFragment();
            } else {
                newFragment = ProfileFragment.newInstance(link.getProfileAction());
            }
            checkMenuItem(R.id.profile_item);
        } else if (link.getKind() == Link.Kind.MAP) {
            newFragment = openMapForKeyWithDestination(link.getMapKey(), link.getDestination());
            checkMenuItem(R.id.maps_item);
        } else if (link.getKind() == Link.Kind.SHOW_ON_MAP) {
            // A SHOW_ON_MAP link without a friend id shows nothing.
            if (!Strings.isNullOrEmpty(link.getFriendId())) {
                newFragment = MapFragment.newFriendInstance(link.getMapKey(), link.getFriendId());
                checkMenuItem(R.id.maps_item);
            }
        } else if (link.getKind() == Link.Kind.FRIENDS) {
            // The friends screen needs both a signed-in friends user and an invite code. Otherwise
            // the profile screen receives the whole link.
            if (MeridianApplication.getFriendsUser() != null && !Strings.isNullOrEmpty(link.getInviteCode())) {
                newFragment = FriendsFragment.newInstance(link.getInviteCode());
                checkMenuItem(R.id.friends_item);
            } else {
                newFragment = ProfileFragment.newInstance(link);
                checkMenuItem(R.id.profile_item);
            }
        } else if (link.getKind() == Link.Kind.WEBPAGE) {
            if (!Strings.isNullOrEmpty(link.getUrl())) {
                // External viewing is used for browser mode, any URL not starting with "http" (for
                // example "mailto:a"), or any URL ending in ".pdf". Because "https" also starts
                // with "http", secure pages can still be hosted. Any mode other than HOSTED opens
                // nothing.
                if ((link.getMode() == Link.Mode.BROWSER) || !link.getUrl().startsWith("http") || link.getUrl().endsWith(".pdf")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(link.getUrl()));
                    startActivity(intent);
                } else if (link.getMode() == Link.Mode.HOSTED) {
                    newFragment = WebFragment.newInstance(link.getUrl());
                }
            }
        } else {
            logger.warn("Kind %s is unknown", link.getKind() != null ? link.getKind().toString() : "null");
        }

        if (newFragment != null) {
            // Update toolbar title
            String title;
            // An empty title falls back to the link name.
            if (!Strings.isNullOrEmpty(link.getTitle())) {
                title = link.getTitle();
            } else {
                title = link.getName();
            }
            setToolbarTitle(title);

            // Always show SOLID toolbar for linked screens
            ChangeToolbarEvent.style(ChangeToolbarEvent.ToolbarStyle.SOLID).post();

            // With a source view the fragment waits for the reveal animation. Without one it is
            // shown at once.
            showFragmentRevealed(newFragment, sourceView);

            // disable the drawer toggle and close the drawer
            drawerToggle.setDrawerIndicatorEnabled(false);
            binding.drawer.closeDrawers();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProgressBarEvent(CancelRequestsEvent event) {
        if (null != binding) {
            // binding is null when onCreate returned early, so events arriving then are ignored.
            binding.amLoadingProgressbar.setVisibility(event.isVisible() ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home/up action should open or close the drawer.
        // ActionBarDrawerToggle will take care of this.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        // Handle click on the home button (back nav)
        if (item.getItemId() == android.R.id.home) {
            // Reached when the drawer toggle did not take the click, for example when its
            // indicator was turned off after opening a link.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Call-permission results are delivered straight to every fragment and its children. All
        // other request codes are broadcast as a PermissionResultRequest event.
        if(requestCode == PlacemarkSheetFragment.PERM_CALL) {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            for(Fragment fragment : fragments) {
                handOnPermissionsResult(fragment, requestCode, permissions, grantResults);
            }
        } else {
            PermissionResultRequest.create(requestCode, permissions, grantResults).post();
        }
    }

    /** The fragment and those under it (the placemark sheet sits under the map) get the result. */
    private static void handOnPermissionsResult(Fragment fragment, int requestCode, String[] permissions, int[] grantResults) {
        fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Recurses depth-first through child fragment managers, so fragments at any depth receive
        // the result.
        for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
            handOnPermissionsResult(child, requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        LocationItem locationItem = MeridianApplication.getLocationItem(true);

        // Skipped on the first resume. Later resumes re-fetch the location by app key, and a
        // strictly newer modified date on the server copy shows a toast and requests a reload of
        // the same app key. Request errors are ignored.
        if (null != locationItem.getLocation().getAppKey() &&
                !firstResume) {

            new AppLocationRequest.Builder()
                    .setContext(this)
                    .setAppKey(locationItem.getLocation().getAppKey())
                    .setListener(new MeridianRequest.Listener<LocationItem>() {
                        @Override
                        public void onResponse(LocationItem newLocationItem) {
                            // the location was updated since it was loaded
                            if (locationItem.getLocation().getModifiedDate().before(newLocationItem.getLocation().getModifiedDate()) &&
                                    !locationItem.getLocation().getModifiedDate().equals(newLocationItem.getLocation().getModifiedDate())) {
                                Toast.makeText(
                                        MainActivity.this,
                                        getString(R.string.updating_location, newLocationItem.getLocation().getName()),
                                        Toast.LENGTH_LONG).show();
                                LocationChangeRequest.create(
                                        locationItem.getLocation().getAppKey()).post();
                            }
                        }
                    }).setErrorListener(new MeridianRequest.ErrorListener() {
                        @Override
                        public void onError(Throwable error) {
                        }
                    }).build().sendRequest();
            NetworkUtils.checkConnectivity(this, this);

        }

        firstResume = false;
    }

    @Override
    public void onRevealStateChanged(int state) {
        // Only the finished state matters. A finishing activity does not show the pending
        // fragment, but the pending fragment is still cleared.
        if (RevealBackgroundView.STATE_FINISHED == state) {
            if (!isFinishing()) {
                showFragment(pendingFragment);
            }
            pendingFragment = null;
            // Timer tasks run on a background thread, so hiding the reveal view has to go through
            // runOnUiThread. The 200 ms delay lets the new fragment appear before the reveal layer
            // is hidden. The task cancels its own timer, so the timer's thread ends after it.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            binding.revealBackground.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            }, 200);
        }
    }

    @Override
    public void onFriendsUpdated(List friends) {
        // Nothing to do here
    }

    @Override
    public void onPostingLocationUpdatesStarted() {
        // The notification is posted through a short timer rather than directly.
        showSharingNotification();
    }

    @Override
    public void onPostingLocationUpdatesStopped() {
        // Clearing the preference means the next onStart does not start sharing again.
        WhitelabelPrefsManager.getSharedInstance().setShareMyLocation(false);
    }

    // endregion

    // utility method

    private void setToolbarTitle(String title) {
        // Stored in currentTitle so the drawer-close callback restores this title. The subtitle is
        // cleared on every title change.
        currentTitle = title;
        setTitle(title);
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setTitle(title);
            actionBar.setSubtitle(null);
        }
    }

    private boolean handleDeepLink(Intent intent) {
        // Returns true only when a link event was posted. onStart then clears the intent data and
        // skips the pending-link check.
        if (null == intent || null == intent.getData() || Strings.isNullOrEmpty(intent.getDataString())) {
            // nothing to do, fail silently
            return false;
        }
        String intentScheme = intent.getScheme();
        Uri data = intent.getData();
        String intentHost = data.getHost();
        String intentPath = data.getPath();
        // Custom app schemes and a null scheme skip the host check. Any other scheme, such as
        // https, needs a host equal to the location domain or the app id.
        if (null != intentScheme && !isUrlScheme(intentScheme)) {
            if (Strings.isNullOrEmpty(intentHost)) {
                return false;
            }
            // not a vanity url
            if (!intentHost.equals(MeridianApplication.getConfig().getLocation().getDomain()) &&
                    !intentHost.equals(MeridianApplication.getAppId())) {
                // deep link doesn't specify this location or app, so ignore it
                return false;
            }
        }

        // Prefixes are tested in order. "/amenities", "/facilities" and any path starting with
        // "/map" (including "/maps") all open the maps link. A sharing link is matched on host
        // plus path, for example host "meridian" with path "/sharing/invite/x". A path matching
        // none of them returns false.
        if (null != intentPath) {
            if (intentPath.startsWith("/account")) {
                LinkEventPoster.create(Link.forAccount()).post();
                return true;
            } else if (intentPath.startsWith("/amenities") || intentPath.startsWith("/facilities")) {
                LinkEventPoster.create(Link.forMaps(getString(R.string.maps))).post();
                return true;
            } else if (intentPath.startsWith("/map")) {
                LinkEventPoster.create(Link.forMaps(getString(R.string.maps))).post();
                return true;
            } else if ((intentHost + intentPath).startsWith("meridian/sharing")) {
                AnalyticsEventUtils.logLocationSharingEvent("invite_accepted");
                String extractedSharingInvitation = UrlUtils.extractPathSegment(intentPath, "invite");
                LinkEventPoster.create(Link.forInvite(extractedSharingInvitation)).post();
                return true;
            }
        }
        return false;
    }

    private void showSharingNotification() {
        // Although scheduled to repeat every 500 ms, the task cancels its own timer at the start
        // of its first run, so the notification is posted once, 500 ms later, on the timer's
        // thread.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                FriendNotificationHelper.showNotification(MainActivity.this.getResources(), MainActivity.this,
                        R.drawable.ic_friends_pausesharing,
                        getString(R.string.friends_location_sharing_title),
                        getString(R.string.friends_location_sharing_notification_sharing_location),
                        getString(R.string.friends_location_sharing_notification_sharing_location_explain),
                        getString(R.string.friends_location_sharing_pause_sharing));
            }
        }, 500, 500);
    }

    private void hideActionBar() {
        if (null == getSupportActionBar()) {
            return;
        }
        getSupportActionBar().hide();
    }

    private void showFragment(Fragment fragment) {
        // Committing after the state has been saved would throw IllegalStateException, so the
        // request is dropped instead.
        if (getSupportFragmentManager().isStateSaved()) {
            return;
        }
        // Only fragments that refresh on resume go onto the back stack. All other fragments
        // replace the container without adding an entry.
        if((fragment instanceof BaseFragment) && ((BaseFragment)fragment).shouldRefreshOnResume()) {
            // Tag a profile screen pushed over another screen, unless a tagged entry is already on the back stack
            BaseFragment lastFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.container);
            String backStackTag = null;

            // A profile screen pushed over a non-profile screen gets the name POP_TAG, unless a
            // POP_TAG entry already exists. For example, pushing a profile over a map adds
            // POP_TAG, and a second profile on top adds an unnamed entry. EmptyBackStackEvent
            // later pops back to before the first tagged entry.
            if (fragment instanceof ProfileFragment &&
                    !(lastFragment instanceof ProfileFragment)) {
                backStackTag = "POP_TAG";
                // Scans from the newest entry to the oldest and stops at the first POP_TAG found.
                for (int i = getSupportFragmentManager().getBackStackEntryCount() - 1; i >= 0; i--) {
                    String tag = getSupportFragmentManager().getBackStackEntryAt(i).getName();
                    if (null != tag && tag.equals("POP_TAG")) {
                        backStackTag = null;
                        break;
                    }
                }
            }

            getSupportFragmentManager().beginTransaction()
                    .addToBackStack(backStackTag)
                    .replace(R.id.container, fragment)
                    .commit();
        } else {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, fragment)
                    .commit();
        }
    }

    private void showFragmentRevealed(Fragment fragment, View fromView) {
        if (null != fromView) {
            fromView.getLocationOnScreen(revealLocation);
            // Only the x coordinate is centred. The y coordinate stays at the view's top edge.
            revealLocation[0] += fromView.getWidth()/2;

            revealNavigation();
            pendingFragment = fragment;
        } else {
            showFragment(fragment);
        }
    }

    private void startLocationSharing() {
        // Posting starts only if not already running, but the preference is set to true in either
        // case.
        if (!LocationSharing.shared().isUploadingServiceRunning()) {
            LocationSharing.shared().startPostingLocationUpdates(MainActivity.this);
        }

        WhitelabelPrefsManager.getSharedInstance().setShareMyLocation(true);
    }

    private void applyNavigationColors() {
        // Create a normal state and inactive state color
        final ColorStateList navigationDrawerItemBottomNavigationColor = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_pressed, android.R.attr.state_focused, android.R.attr.state_checked},
                        new int[]{-android.R.attr.state_pressed, -android.R.attr.state_focused, -android.R.attr.state_checked},
                        new int[]{}
                },
                new int[]{
                        // Active
                        ContextCompat.getColor(getApplicationContext(),
                                R.color.app_color_primary),
                        // Disabled
                        ContextCompat.getColor(getApplicationContext(),
                                R.color.appviewer_bottom_nav_icon_disabled),
                        // Default enabled state
                        ContextCompat.getColor(getApplicationContext(),
                                R.color.app_color_primary)
                }
        );

        binding.bottomNavigation.setBackground(new ColorDrawable(Color.WHITE));
        binding.bottomNavigation.setItemBackgroundResource(R.color.transparent);
        // Set the colors for the navigation icons
        binding.bottomNavigation.setItemTextColor(navigationDrawerItemBottomNavigationColor);
        binding.bottomNavigation.setItemIconTintList(navigationDrawerItemBottomNavigationColor);
    }

    private void applySolidToolbar() {
        ActionBar actionBar = getSupportActionBar();
        if (null == actionBar) {
            return;
        }

        actionBar.show();
        // Opaque white background with a black title. tintToolbar treats a non-zero background
        // alpha as the cue for primary icons and dark grey text.
        binding.amToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        binding.amToolbar.getBackground().setAlpha(255);
        binding.amToolbar.setTitleTextColor(Color.argb(255, 0, 0, 0));
        actionBar.setDisplayShowTitleEnabled(true);
    }

    private void revealNavigation() {
        // The view is made visible and the listener is set before the next draw. The pre-draw
        // listener removes itself so it fires only once, starts the reveal from revealLocation,
        // and returns false to cancel the current frame's draw.
        binding.revealBackground.setVisibility(View.VISIBLE);
        binding.revealBackground.setOnStateChangeListener(this);

        //noinspection Convert2Lambda
        binding.revealBackground.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                binding.revealBackground.getViewTreeObserver().removeOnPreDrawListener(this);
                binding.revealBackground.reveal(revealLocation);
                return false;
            }
        });
    }

    private void tintToolbar() {
        int iconColor;
        int normal;

        // icon and title colors depend on the toolbar background
        if (DrawableCompat.getAlpha(binding.amToolbar.getBackground()) != 0) {
            iconColor = ContextCompat.getColor(getApplicationContext(),
                    R.color.app_color_primary);
            normal = ContextCompat.getColor(getApplicationContext(),
                    R.color.appviewer_text_grey_dark);
        } else {
            iconColor = ContextCompat.getColor(getApplicationContext(),
                    R.color.white);
            normal = iconColor;
        }

        ImageButton imageButton;
        // Only ImageButton children, such as the navigation icon, are tinted in this loop. SRC_IN
        // keeps each icon's shape and replaces its colour.
        for (int i = 0; i < binding.amToolbar.getChildCount(); ++i) {
            View view = binding.amToolbar.getChildAt(i);
            if (view instanceof ImageButton) {
                imageButton = (ImageButton) view;
                imageButton.getDrawable().setColorFilter(new BlendModeColorFilter(iconColor, BlendMode.SRC_IN));
            }
        }

        // The title-area click view is tinted separately, since it is not an ImageButton child.
        AppCompatImageView amToolbarClick = binding.amToolbar.findViewById(R.id.am_toolbar_click);
        if (null != amToolbarClick) {
            amToolbarClick.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }
        // set title and subtitle formatting
        binding.amToolbar.setTitleTextColor(normal);
        binding.amToolbar.setSubtitleTextColor(normal);

        // Bottom navigation colours are reapplied on every toolbar tint.
        applyNavigationColors();
    }

    private void checkMenuItem(int id) {
        Menu menuItems = binding.bottomNavigation.getMenu();
        // Stops at the first item with a matching id. An id that is not in the menu, such as a
        // removed tab, leaves the current check unchanged.
        for (int i = 0; i < menuItems.size(); i++) {
            MenuItem item = menuItems.getItem(i);
            if (item.getItemId() == id) {
                item.setChecked(item.getItemId() == id);
                break;
            }
        }
    }

    private void updateSystemUiTheme() {
        View view = getWindow().getDecorView();
        // Dark theme clears the light-status-bar flag so the status-bar icons turn light. Light
        // theme sets the flag so they turn dark.
        if (Dev.isDarkThemeOn(this)) {
            int flags = view.getSystemUiVisibility();
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            view.setSystemUiVisibility(flags);
        } else {
            int flags = view.getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            view.setSystemUiVisibility(flags);
        }
    }

    /**
     * Being private, these events can only be created in this class. They drive the start and stop
     * handlers above.
     */
    private static class StartSharingEvent extends BaseEvent {
    }
    private static class StopSharingEvent extends BaseEvent {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onToolbarDropdownEvent(ToolbarDropdownEvent toolbarDropdownEvent) {
        throw null;
    }
}
