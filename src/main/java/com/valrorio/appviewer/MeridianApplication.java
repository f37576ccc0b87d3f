/*
 * Starts up once per process. onCreate records the instance, points the map library at the stored
 * servers and session token, restores the sharing user, registers itself on the default EventBus
 * and starts analytics. Most of the class is static access to process-wide state. loadCurrentApp
 * reads the current location's AppConfig lazily from the stored JSON and keeps it in step with the
 * library's SKUs, and every getter that needs the location goes through it. Foreground state is a
 * counter that screens raise and lower.
 */
package com.valrorio.appviewer;

import android.app.Application;
import android.content.Context;

import com.valrorio.appviewer.app.AppConfig;
import com.valrorio.appviewer.app.AppSettings;
import com.valrorio.appviewer.events.AppRestarter;
import com.valrorio.appviewer.events.LocationChangeRequest;
import com.valrorio.appviewer.events.NotificationEvent;
import com.valrorio.appviewer.user.MeridianUserSession;
import com.valrorio.appviewer.utils.WhitelabelPrefsManager;
import com.valrorio.appviewer.utils.log.WhitelabelLogger;
import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.internal.analytics.MeridianAnalytics;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.locationsharing.LocationSharing;
import com.valrorio.meridian.locationsharing.User;
import com.valrorio.meridian.requests.MeridianRequest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import model.LocationItem;
import session.SsoSession;

/**
 * The application: sets up the preferences and the map library's configuration (servers of the
 * chosen environment, editor token) from what is stored, and holds the app-wide state the screens
 * share: the user session, the SSO profile, the current location's configuration, a cache of loaded
 * data, and whether the app is in the foreground.
 */
public class MeridianApplication extends Application {

    private static final WhitelabelLogger logger = WhitelabelLogger.getLogger("MeridianApplication");

    /** Loaded data kept between screens, by request name. */
    public static class AppState extends HashMap<String, Object> {
        /** Cancels the request stored under the key, if it is one, and forgets what is stored. */
        public void cancelRequests(String key) {
            // remove returns what was stored, so the entry is forgotten whether or not it was a
            // request; a missing key gives null and nothing is cancelled.
            Object value = remove(key);
            if (value instanceof MeridianRequest) {
                ((MeridianRequest<?>) value).cancel();
            }
        }
    }

    /**
     * Set in onCreate; until then getContext returns null and isInitialized returns false.
     */
    private static MeridianApplication instance;
    private static MeridianUserSession userSession;
    private static SsoSession currentProfile;
    private static AppConfig currentApp;
    /**
     * Shared by all screens and never cleared here, so entries stay until removed or the process
     * ends.
     */
    private static final AppState appState = new AppState();
    /**
     * Counts foreground screens, so each enterForeground needs a matching enterBackground.
     */
    private static int foregroundActivities;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Preferences are set up first because every following step reads from them.
        WhitelabelPrefsManager prefs = WhitelabelPrefsManager.init(this);
        Meridian meridian = Meridian.init(this);
        meridian.setAPIBaseUri(prefs.getEditUrl());
        meridian.setTagsBaseUri(prefs.getTagsUrl());
        MeridianUserSession stored = prefs.getSession();
        // A stored session with no session id counts as signed out, so getUserSession returns null
        // rather than an empty session.
        userSession = stored.getSessionId() != null ? stored : null;
        // When signed out, the editor token is null.
        meridian.setEditorToken(userSession != null ? userSession.getSessionToken() : null);
        meridian.setShowTags(prefs.isShowTags());
        meridian.setUseWifiLocation(this, prefs.isUseWifi());
        LocationSharing.shared().setCurrentUser(prefs.getFriendsUser());
        // Registration makes the three @Subscribe handlers below receive events on the main
        // thread; nothing here unregisters them.
        EventBus.getDefault().register(this);
        MeridianAnalytics.setCollectBaseUri(prefs.getAnalyticsUrl());
        MeridianAnalytics.init(this);
    }

    public static Context getContext() {
        return instance;
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    /** Restarts the app when an AppRestarter is posted. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppRestarter(AppRestarter restarter) {
        restarter.restart();
    }

    /** Switches location when a LocationChangeRequest is posted. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationChangeRequest(LocationChangeRequest request) {
        request.execute();
    }

    /** Opens the app or domain a tapped notification names. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotificationEvent(NotificationEvent event) {
        event.open();
    }

    /** The signed-in session, or null when nobody is signed in. */
    public static MeridianUserSession getUserSession() {
        return userSession;
    }

    /**
     * Keeps the in-memory and stored session together; the editor token given to Meridian in
     * onCreate is not changed here.
     */
    public static void setUserSession(MeridianUserSession session) {
        userSession = session;
        WhitelabelPrefsManager.getSharedInstance().setSession(session);
    }

    public static void setCurrentProfile(SsoSession profile) {
        currentProfile = profile;
        // A null profile clears the stored user info instead of storing it.
        if (profile != null) {
            WhitelabelPrefsManager.getSharedInstance().setUserInfo(profile);
        } else {
            WhitelabelPrefsManager.getSharedInstance().clearUserInfo();
        }
    }

    public static SsoSession getSsoUser() {
        return currentProfile;
    }

    /** The configuration of the location in use, read back from the stored copy after a restart. */
    public static AppConfig loadCurrentApp(boolean reload) {
        // The stored JSON is parsed once and reused, and reload forces a fresh read from
        // preferences.
        if (currentApp == null || reload) {
            try {
                JSONObject cached = WhitelabelPrefsManager.getSharedInstance().getCachedApp();
                currentApp = cached != null ? new AppConfig(cached) : null;
            } catch (JSONException e) {
                logger.warn("Stored app can't be read", e);
                // Unreadable JSON is logged and treated as no location, so callers get null rather
                // than an exception.
                currentApp = null;
            }
            // The library's SKUs follow every load, the null case included, so they always match
            // what was just loaded.
            Meridian.getShared().setSkus(currentApp != null ? currentApp.getSkus() : null);
        }
        return currentApp;
    }

    /** As loadCurrentApp, but there must be a current location. */
    public static AppConfig requireCurrentApp() {
        // Passes reload=false, so a location already in memory is returned without rereading
        // preferences.
        AppConfig app = loadCurrentApp(false);
        if (app == null) {
            throw new IllegalStateException("No current app");
        }
        return app;
    }

    /** Makes the app current (its SKUs too) and stores it; null forgets it. */
    public static void setCurrentApp(AppConfig app) {
        currentApp = app;
        // Writes through to preferences so loadCurrentApp can rebuild the location after a
        // restart.
        WhitelabelPrefsManager.getSharedInstance().setCachedApp(app != null ? app.toJson() : null);
        Meridian.getShared().setSkus(app != null ? app.getSkus() : null);
    }

    /** The white-label settings of the location in use (there must be one). */
    public static AppSettings getAppSettings() {
        // When no location is loaded, requireCurrentApp throws IllegalStateException before any
        // settings are built.
        return new AppSettings(requireCurrentApp().toJson());
    }

    /** The settings of the location in use; reload reads the stored copy afresh. */
    public static AppSettings getSettings(boolean reload) {
        AppConfig app = loadCurrentApp(reload);
        // With no location, AppSettings is built from null instead of throwing.
        return new AppSettings(app != null ? app.toJson() : null);
    }

    public static EditorKey getAppEditorKey() {
        AppConfig app = loadCurrentApp(false);
        return app != null ? app.getAppKey() : null;
    }

    /** The key of the location in use, whose triggers the triggers screen monitors. */
    public static EditorKey getSelectedEditorKey() {
        return getAppEditorKey();
    }

    /** The editor id of the location in use, or null; reload reads the stored copy afresh. */
    public static String getEditorId(boolean reload) {
        AppConfig app = loadCurrentApp(reload);
        return app != null ? app.getAppKey().getId() : null;
    }

    /** Whether a location's configuration is loaded (the main screen needs one). */
    public static boolean isConfigLoaded() {
        return loadCurrentApp(false) != null;
    }

    /** The configuration of the location in use, or null. */
    public static AppConfig getConfig() {
        return loadCurrentApp(false);
    }

    public static EditorKey getAppKey() {
        return getAppEditorKey();
    }

    public static String getAppId() {
        EditorKey key = getAppEditorKey();
        return key != null ? key.getId() : null;
    }

    /** The location in use as the main screen shows it, or null; reload reads the stored copy. */
    public static LocationItem getLocationItem(boolean reload) {
        AppConfig app = loadCurrentApp(reload);
        // A new LocationItem is built on each call.
        return app != null ? new LocationItem(app) : null;
    }

    /** The location opened last (the drawer's "Recent" row), or null. */
    public static LocationItem loadSavedApp() {
        try {
            JSONObject recent = WhitelabelPrefsManager.getSharedInstance().getRecentApp();
            // Read from preferences on each call; unlike the current app, it is not kept in
            // memory.
            return recent != null ? new LocationItem(new AppConfig(recent)) : null;
        } catch (JSONException e) {
            logger.warn("Recent app can't be read", e);
            return null;
        }
    }

    /** The location list loaded this session (cached by the list screen), or null. */
    public static Object getSavedLocations() {
        // Returns whatever was put under this request name, so the caller must cast it.
        return appState.get("AppViewerLocationsRequest");
    }

    /** Whether the main screen's tabs may change; no screen turns this off. */
    public static boolean isTabSwitchingEnabled() {
        return true;
    }

    private static boolean autoAdvance;

    /** Whether the map moves on by itself; off while a map sheet loads. */
    public static void setAutoAdvance(boolean enabled) {
        autoAdvance = enabled;
    }

    /** The status bar colour that marks an environment other than production. */
    public static int getEnvironmentColor() {
        // Staging, staging EU and dev get their own colours, and production or any other
        // environment falls back to the primary dark colour.
        switch (WhitelabelPrefsManager.getSharedInstance().getEnvironment()) {
            case STAGING:
            case STAGING_EU:
                return R.color.environment_staging;
            case DEV:
                return R.color.environment_dev;
            default:
                return getStatusBarColor();
        }
    }

    /** The stored location-sharing user, or null. */
    public static User getFriendsUser() {
        return WhitelabelPrefsManager.getSharedInstance().getFriendsUser();
    }

    /** The sharing account of this device (as stored), or null. */
    public static User getCurrentSharingUser() {
        return getFriendsUser();
    }

    /** The key of the location in use, or null. */
    public static EditorKey getEditorKey() {
        return getAppEditorKey();
    }

    /** Whether the map shows this device's blue dot: the organisation bought it. */
    public static boolean isBlueDotShown() {
        return Meridian.getShared().showBlueDot();
    }

    public static AppState getAppState() {
        return appState;
    }

    /** Whether trigger monitoring is on. */
    public static boolean isMonitoringTriggers() {
        // Read from preferences on each call, so the flag survives restarts.
        return WhitelabelPrefsManager.getSharedInstance().isTriggerRunning();
    }

    public static void setMonitoringTriggers(boolean enabled) {
        WhitelabelPrefsManager.getSharedInstance().setTriggerRunning(enabled);
    }

    /** The environment's name as analytics reports it; an unknown or empty name is production. */
    public static String getEnvironmentLabel(String environmentName) {
        try {
            // Upper-casing first makes the match ignore case: "staging_eu" gives STAGING_EU, while
            // "beta" matches no constant and gives PRODUCTION.
            return WhitelabelPrefsManager.Environment.valueOf(environmentName.toUpperCase()).name();
        } catch (IllegalArgumentException e) {
            return WhitelabelPrefsManager.Environment.PRODUCTION.name();
        }
    }

    public static int getStatusBarColor() {
        return R.color.wl_color_primary_dark;
    }

    public static int getStatusBarColorRes() {
        return getStatusBarColor();
    }

    public static boolean isInForeground() {
        return foregroundActivities > 0;
    }

    public static void enterForeground() {
        foregroundActivities++;
    }

    public static void enterBackground() {
        // Clamped at zero: an extra call with the count at 0 leaves it at 0 rather than -1, so one
        // unmatched call cannot keep isInForeground false after the next enterForeground.
        foregroundActivities = Math.max(0, foregroundActivities - 1);
    }

    /**
     * Starts posting this device's location again when the user shares it, the current location
     * uses sharing and a sharing user is signed in.
     */
    public static void restartLocationSharing() {
        AppConfig app = loadCurrentApp(false);
        // The isUploadingServiceRunning check keeps a second start from happening while posting is
        // already under way.
        if (app != null && app.isLocationSharingEnabled()
                && WhitelabelPrefsManager.getSharedInstance().isSharingMyLocation()
                && LocationSharing.shared().getCurrentUser() != null
                && !LocationSharing.shared().isUploadingServiceRunning()) {
            // Uses the application instance, so onCreate must have run first.
            LocationSharing.shared().startPostingLocationUpdates(instance);
        }
    }
}
