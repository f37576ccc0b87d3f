package com.valrorio.appviewer;

import android.app.Application;
import android.content.Context;

import com.valrorio.appviewer.app.AppConfig;
import com.valrorio.appviewer.events.AppRestarter;
import com.valrorio.appviewer.events.LocationChangeRequest;
import com.valrorio.appviewer.user.MeridianUserSession;
import com.valrorio.appviewer.utils.WhitelabelPrefsManager;
import com.valrorio.appviewer.utils.log.WhitelabelLogger;
import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.locationsharing.LocationSharing;
import com.valrorio.meridian.requests.MeridianRequest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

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
            Object value = remove(key);
            if (value instanceof MeridianRequest) {
                ((MeridianRequest<?>) value).cancel();
            }
        }
    }

    private static MeridianApplication instance;
    private static MeridianUserSession userSession;
    private static SsoSession currentProfile;
    private static AppConfig currentApp;
    private static final AppState appState = new AppState();
    private static int foregroundActivities;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        WhitelabelPrefsManager prefs = WhitelabelPrefsManager.init(this);
        Meridian meridian = Meridian.init(this);
        meridian.setAPIBaseUri(prefs.getEditUrl());
        meridian.setTagsBaseUri(prefs.getTagsUrl());
        MeridianUserSession stored = prefs.getSession();
        userSession = stored.getSessionId() != null ? stored : null;
        meridian.setEditorToken(userSession != null ? userSession.getSessionToken() : null);
        EventBus.getDefault().register(this);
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

    /** The signed-in session, or null when nobody is signed in. */
    public static MeridianUserSession getUserSession() {
        return userSession;
    }

    public static void setUserSession(MeridianUserSession session) {
        userSession = session;
        WhitelabelPrefsManager.getSharedInstance().setSession(session);
    }

    public static void setCurrentProfile(SsoSession profile) {
        currentProfile = profile;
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
        if (currentApp == null || reload) {
            try {
                JSONObject cached = WhitelabelPrefsManager.getSharedInstance().getCachedApp();
                currentApp = cached != null ? new AppConfig(cached) : null;
            } catch (JSONException e) {
                logger.warn("Stored app can't be read", e);
                currentApp = null;
            }
            Meridian.getShared().setSkus(currentApp != null ? currentApp.getSkus() : null);
        }
        return currentApp;
    }

    /** As loadCurrentApp, but there must be a current location. */
    public static AppConfig requireCurrentApp() {
        AppConfig app = loadCurrentApp(false);
        if (app == null) {
            throw new IllegalStateException("No current app");
        }
        return app;
    }

    /** Makes the app current (its SKUs too) and stores it; null forgets it. */
    public static void setCurrentApp(AppConfig app) {
        currentApp = app;
        WhitelabelPrefsManager.getSharedInstance().setCachedApp(app != null ? app.toJson() : null);
        Meridian.getShared().setSkus(app != null ? app.getSkus() : null);
    }

    public static EditorKey getAppEditorKey() {
        AppConfig app = loadCurrentApp(false);
        return app != null ? app.getAppKey() : null;
    }

    public static AppState getAppState() {
        return appState;
    }

    /** Whether trigger monitoring is on. */
    public static boolean isPreferenceEnabled() {
        return WhitelabelPrefsManager.getSharedInstance().isTriggerRunning();
    }

    public static void setLocationEnabled(boolean enabled) {
        WhitelabelPrefsManager.getSharedInstance().setTriggerRunning(enabled);
    }

    /** The environment's name as analytics reports it; an unknown or empty name is production. */
    public static String getEnvironmentLabel(String environmentName) {
        try {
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
        foregroundActivities = Math.max(0, foregroundActivities - 1);
    }

    /**
     * Starts posting this device's location again when the user shares it, the current location
     * uses sharing and a sharing user is signed in.
     */
    public static void restartLocationSharing() {
        AppConfig app = loadCurrentApp(false);
        if (app != null && app.isLocationSharingEnabled()
                && WhitelabelPrefsManager.getSharedInstance().isSharingMyLocation()
                && LocationSharing.shared().getCurrentUser() != null
                && !LocationSharing.shared().isUploadingServiceRunning()) {
            LocationSharing.shared().startPostingLocationUpdates(instance);
        }
    }
}
