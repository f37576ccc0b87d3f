/*
 * Stores settings, sign-in state, cached app JSON, friends data and trigger options in the default
 * SharedPreferences, behind a singleton. init must run first: it creates the one instance and the
 * static prefs handle that every other method reads, and later calls return that instance
 * unchanged. Each setter writes through an editor with apply, and the matching getter rebuilds the
 * value from stored text, falling back to a default or null when the key is absent. Server URLs
 * follow the persisted Environment unless the SERVER_URL_PROPERTY system property overrides them.
 */
package com.valrorio.appviewer.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import session.SsoSession;

import com.valrorio.appviewer.R;
import com.valrorio.appviewer.app.AppSettings;
import com.valrorio.appviewer.user.MeridianUserSession;
import com.valrorio.appviewer.utils.log.WhitelabelLogger;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.locationsharing.User;
import com.valrorio.meridian.util.Strings;

import app.util.UrlUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.openid.appauth.AuthState;

import org.json.JSONException;
import org.json.JSONObject;

import sso.SsoConfig;

public class WhitelabelPrefsManager {

    /**
     * Saved lowercased under "pref_environment" and read back by uppercasing, so every constant
     * round-trips; for example, STAGING_EU is saved as "staging_eu".
     */
    public enum Environment {
        PRODUCTION,
        PRODUCTION_EU,
        STAGING,
        STAGING_EU,
        DEV;
    }

    /** When set, getEditUrl and getTagsUrl return this server instead of the environment's. */
    public static final String SERVER_URL_PROPERTY = "appviewer.server.url";

    private static WhitelabelPrefsManager instance;
    /**
     * Static and assigned once in init, together with instance.
     */
    private static SharedPreferences prefs;
    private static final WhitelabelLogger logger = WhitelabelLogger.getLogger("WhitelabelPrefsManager");

    private WhitelabelPrefsManager() {}

    public static WhitelabelPrefsManager getSharedInstance() {
        if (instance == null) {
            // A caller that gets here before init receives an IllegalStateException rather than a
            // manager without preferences.
            throw new IllegalStateException("You must call init before getting the shared instance");
        }
        return instance;
    }

    public static WhitelabelPrefsManager getInstance() {
        return getSharedInstance();
    }

    public static WhitelabelPrefsManager init(Context ctx) {
        // Repeat calls ignore their context and keep the preferences bound on the first call.
        if (instance != null) {
            return instance;
        }
        instance = new WhitelabelPrefsManager();
        prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // The flag is written only once; later launches find it already true.
        if (!prefs.getBoolean("pref_initialized", false)) {
            prefs.edit().putBoolean("pref_initialized", true).apply();
        }
        return instance;
    }

    public Uri getEditUrl() {
        String serverUrl = System.getProperty(SERVER_URL_PROPERTY);
        if (serverUrl != null) {
            return Uri.parse(serverUrl);
        }
        // STAGING and STAGING_EU share one host, and any value not matched falls through to the
        // production host.
        switch (getEnvironment()) {
            case PRODUCTION_EU:
                return Uri.parse("https://edit-eu.platform.example");
            case STAGING:
            case STAGING_EU:
                return Uri.parse("https://staging-edit.platform.example");
            case DEV:
                return Uri.parse("https://dev-edit.platform.example");
            case PRODUCTION:
            default:
                return Uri.parse("https://edit.platform.example");
        }
    }

    public boolean isDevEnvironment() {
        // Same as calling getEnvironment on this object, since getSharedInstance returns the one
        // instance.
        return getSharedInstance().getEnvironment() == Environment.DEV;
    }

    public boolean isEuEnvironment() {
        Environment environment = getSharedInstance().getEnvironment();
        return environment == Environment.PRODUCTION_EU || environment == Environment.STAGING_EU;
    }

    public boolean isFirstTimeUserExperience() {
        // Defaults to true, so a fresh install counts as a first run until
        // setFirstTimeUserExperience(false) is saved.
        return prefs.getBoolean("pref_first_time_user_experience", true);
    }

    public boolean isProductionEnvironment() {
        Environment environment = getSharedInstance().getEnvironment();
        return environment == Environment.PRODUCTION || environment == Environment.PRODUCTION_EU;
    }

    public boolean isSharingMyLocation() {
        // Defaults to true until setShareMyLocation writes otherwise, as LocationSharingService
        // does when posting stops.
        return prefs.getBoolean("pref_appviewer_sharemylocation", true);
    }

    public boolean isStagingEnvironment() {
        Environment environment = getSharedInstance().getEnvironment();
        return environment == Environment.STAGING || environment == Environment.STAGING_EU;
    }

    public void setLastLocation(EditorKey appKey) {
        SharedPreferences.Editor editor = prefs.edit();
        // A null key stores null, which SharedPreferences treats as removal, so getLastLocation
        // then returns null.
        editor.putString("pref_appviewer_lastlocation", appKey != null ? appKey.getId() : null);
        editor.apply();
    }

    public void setAuthState(AuthState authState) {
        SharedPreferences.Editor editor = prefs.edit();
        if (authState == null) {
            editor.remove("pref_authstate");
        } else {
            // getAuthState hands this string back to AuthState.jsonDeserialize. A value it cannot read comes back as
            // null.
            editor.putString("pref_authstate", authState.jsonSerializeString());
        }
        editor.apply();
    }

    /** Records that the user accepted the configuration's terms (their path names the version). */
    public void acceptTerms(AppSettings.WhitelabelConfig config) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("pref_terms_accepted", config.getTermsOfServicePath());
        editor.apply();
    }

    public void setCachedApp(JSONObject app) {
        SharedPreferences.Editor editor = prefs.edit();
        if (app == null) {
            editor.remove("cache_app");
        } else {
            editor.putString("cache_app", app.toString());
        }
        editor.apply();
    }

    public void setDebugModeUnlocked(boolean unlocked) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("pref_debug_mode_unlocked", unlocked);
        editor.apply();
    }

    public void setEnvironment(Environment environment) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("pref_environment", environment.toString().toLowerCase());
        editor.apply();
    }

    public void setEnvironmentByName(String environment) {
        Environment persistedEnvironment = Environment.PRODUCTION;
        try {
            // A null or unknown name throws here and is caught, so the PRODUCTION fallback is
            // persisted instead; "dev" and "DEV" both select DEV.
            persistedEnvironment = Environment.valueOf(environment.toUpperCase());
        } catch (Throwable t) {
            logger.error("Environment %s couldn't be found", environment);
        }
        setEnvironment(persistedEnvironment);
    }

    public void setFirstTimeUserExperience(boolean firstRun) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("pref_first_time_user_experience", firstRun);
        editor.apply();
    }

    public void setFriendsUser(User user) {
        SharedPreferences.Editor editor = prefs.edit();
        if (user != null) {
            editor.putString("pref_friends_user_key", user.getKey());
            editor.putString("pref_friends_user_name", user.getFullName());
            editor.putString("pref_friends_user_password", user.getPassword());
            editor.putString("pref_friends_user_photourl", UrlUtils.toHttps(user.getPhotoURL()));
        } else {
            // Only the key is cleared; the name, password and photo URL stay stored, but
            // getFriendsUser returns null while the key is empty.
            editor.putString("pref_friends_user_key", null);
        }
        editor.apply();
    }

    public void setIntentData(Uri intentData) {
        SharedPreferences.Editor editor = prefs.edit();
        if (intentData == null) {
            editor.remove("pref_intent_data");
        } else {
            editor.putString("pref_intent_data", intentData.toString());
        }
        editor.apply();
    }

    public void setShareMyLocation(boolean sharing) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("pref_appviewer_sharemylocation", sharing);
        editor.apply();
    }

    public void setSession(MeridianUserSession session) {
        SharedPreferences.Editor editor = prefs.edit();
        // With a null session, all three values are written as null, which removes them, so
        // getSession then yields a session whose fields are null.
        editor.putString("pref_sessionid", session == null ? null : session.getSessionId());
        editor.putString("pref_meridian_sessiontoken", session == null ? null : session.getSessionToken());
        editor.putString("pref_meridian_username", session != null ? session.getUsername() : null);
        editor.apply();
    }

    public void setRecentApp(JSONObject app) {
        SharedPreferences.Editor editor = prefs.edit();
        if (app == null) {
            editor.remove("recent_app");
        } else {
            editor.putString("recent_app", app.toString());
        }
        editor.apply();
    }

    public void setSsoConfig(SsoConfig config) {
        SharedPreferences.Editor editor = prefs.edit();
        if (config == null) {
            editor.remove("pref_sso_config");
        } else {
            // Stored as the text of SsoConfig.toJson, which getSsoConfig parses back through
            // SsoConfig.fromJson.
            editor.putString("pref_sso_config", config.toJson().toString());
        }
        editor.apply();
    }

    public void setSsoPrompt(String prompt) {
        SharedPreferences.Editor editor = prefs.edit();
        if (Strings.isNullOrEmpty(prompt)) {
            editor.remove("pref_sso_prompt");
        } else {
            editor.putString("pref_sso_prompt", prompt);
        }
        editor.apply();
    }

    public void setTriggerSettings(String rssi, String cooldown, String message) {
        SharedPreferences.Editor editor = prefs.edit();
        // The rssi argument is saved under the distance key, so getTriggerDistance returns it.
        editor.putString("pref_trigger_distance", rssi);
        editor.putString("pref_trigger_snooze", cooldown);
        editor.putString("pref_trigger_message", message);
        editor.apply();
    }

    public void setTriggerRunning(boolean triggerRunning) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("pref_trigger_running", triggerRunning);
        editor.apply();
    }

    public void setUseWifi(boolean useWifi) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("pref_use_wifi", useWifi);
        editor.apply();
    }

    public void setUserInfo(SsoSession userInfo) {
        SharedPreferences.Editor editor = prefs.edit();
        // userInfo must be non-null, and clearUserInfo removes these same three keys.
        editor.putString("pref_userinfo_name", userInfo.getName());
        editor.putString("pref_userinfo_image_url", userInfo.getImageUrl());
        editor.putString("pref_userinfo_username", userInfo.getUsername());
        editor.apply();
    }

    public void addFriendAssociation(String id, String association) {
        // Reads the whole map, updates one entry and writes the whole map back; an id that is
        // already present has its association replaced.
        Map<String, String> associations = getFriendsAssociations();
        associations.put(id, association);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("pref_friends_associations", new JSONObject(associations).toString());
        editor.apply();
    }

    public void clearUserInfo() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("pref_userinfo_name");
        editor.remove("pref_userinfo_image_url");
        editor.remove("pref_userinfo_username");
        editor.apply();
    }

    public void clearTriggerMessage() {
        SharedPreferences.Editor editor = prefs.edit();
        // Writing null removes the key, so getTriggerMessage then returns null.
        editor.putString("pref_trigger_message", null);
        editor.apply();
    }

    public EditorKey getLastLocation() {
        String lastLocationId = prefs.getString("pref_appviewer_lastlocation", null);
        // A missing or empty id gives null; otherwise the key is rebuilt with EditorKey.forApp
        // from the stored id alone.
        return !Strings.isNullOrEmpty(lastLocationId) ? EditorKey.forApp(lastLocationId) : null;
    }

    public Map<String, String> getFriendsAssociations() {
        Map<String, String> map = new ConcurrentHashMap<>();
        // If the stored text cannot be parsed as a JSON object of strings, the exception is
        // swallowed and the entries read so far are returned, possibly none.
        try {
            JSONObject json = new JSONObject(prefs.getString("pref_friends_associations", ""));
            Iterator<String> i = json.keys();
            if (i != null) {
                while (i.hasNext()) {
                    String key = i.next();
                    map.put(key, json.getString(key));
                }
            }
        } catch (Exception e) {
            // Ignore
        }
        return map;
    }

    public AuthState getAuthState() {
        String authState = prefs.getString("pref_authstate", null);
        if (Strings.isNullOrEmpty(authState)) {
            return null;
        }
        try {
            return AuthState.jsonDeserialize(authState);
        } catch (Exception e) {
            logger.warn("Failed to deserialize auth state");
            return null;
        }
    }

    public JSONObject getCachedApp() throws JSONException {
        String cachedApp = prefs.getString("cache_app", "");
        if (Strings.isNullOrEmpty(cachedApp)) {
            return null;
        } else {
            // Absent data returns null, but malformed text makes new JSONObject throw
            // JSONException to the caller, unlike getSsoConfig, which logs and returns null.
            return new JSONObject(cachedApp);
        }
    }

    public Environment getEnvironment() {
        // An unset preference falls back to "PRODUCTION", and a stored name that matches no
        // constant is logged and also gives PRODUCTION.
        String environment = prefs.getString("pref_environment", Environment.PRODUCTION.toString());
        try {
            return Environment.valueOf(environment.toUpperCase());
        } catch (Throwable t) {
            logger.error("Environment %s couldn't be found", environment);
        }
        return Environment.PRODUCTION;
    }

    public String getEnvironmentName() {
        // Returns the raw stored text, such as "staging_eu", or an empty string when nothing was
        // saved, without the PRODUCTION fallback that getEnvironment applies.
        return prefs.getString("pref_environment", "");
    }

    public User getFriendsUser() {
        // The key alone decides whether a user exists; the other fields of the returned User may
        // be null.
        if (Strings.isNullOrEmpty(prefs.getString("pref_friends_user_key", null))) {
            return null;
        }
        User user = new User();
        user.setKey(prefs.getString("pref_friends_user_key", null));
        user.setFullName(prefs.getString("pref_friends_user_name", null));
        user.setPassword(prefs.getString("pref_friends_user_password", null));
        user.setPhotoURL(prefs.getString("pref_friends_user_photourl", null));
        return user;
    }

    public Uri getIntentData() {
        String data = prefs.getString("pref_intent_data", null);
        if (!Strings.isNullOrEmpty(data)) {
            return Uri.parse(data);
        }
        return null;
    }

    public MeridianUserSession getSession() {
        // Never returns null: with nothing stored, the session's id, token and username are all
        // null.
        return new MeridianUserSession(prefs.getString("pref_sessionid", null),
                prefs.getString("pref_meridian_sessiontoken", null),
                prefs.getString("pref_meridian_username", null));
    }

    public JSONObject getRecentApp() throws JSONException {
        String recentApp = prefs.getString("recent_app", "");
        if (Strings.isNullOrEmpty(recentApp)) {
            return null;
        } else {
            // Follows the same rule as getCachedApp: null when nothing is stored, and
            // JSONException when the text is not a JSON object.
            return new JSONObject(recentApp);
        }
    }

    public boolean isShowTags() {
        return prefs.getBoolean("pref_show_tags", false);
    }

    public SsoConfig getSsoConfig() {
        String config = prefs.getString("pref_sso_config", null);
        if (Strings.isNullOrEmpty(config)) {
            return null;
        }
        try {
            // Any parse failure, in the JSON text or in SsoConfig.fromJson, is logged and returns
            // null.
            return SsoConfig.fromJson(new JSONObject(config));
        } catch (Exception e) {
            logger.warn("Failed to deserialize sso config");
            return null;
        }
    }

    public String getSsoPrompt() {
        // setSsoPrompt removes the key for null or empty input, so this then falls back to
        // "login".
        return prefs.getString("pref_sso_prompt", "login");
    }

    public Uri getTagsUrl() {
        // Uses the same override and host choice as getEditUrl, pointing at the tags hosts.
        String serverUrl = System.getProperty(SERVER_URL_PROPERTY);
        if (serverUrl != null) {
            return Uri.parse(serverUrl);
        }
        switch (getEnvironment()) {
            case PRODUCTION_EU:
                return Uri.parse("https://tags-eu-direct.platform.example");
            case STAGING:
            case STAGING_EU:
                return Uri.parse("https://staging-tags-direct.platform.example");
            case DEV:
                return Uri.parse("https://dev-tags-direct.platform.example");
            case PRODUCTION:
            default:
                return Uri.parse("https://tags-direct.platform.example");
        }
    }

    /** The server that stands in for the analytics service when one is set, else null. */
    public Uri getAnalyticsUrl() {
        String serverUrl = System.getProperty(SERVER_URL_PROPERTY);
        return serverUrl != null ? Uri.parse(serverUrl) : null;
    }

    public String getTriggerDistance(Context ctx) {
        String[] values = ctx.getResources().getStringArray(R.array.trigger_distances);
        // With no stored value, the second entry of R.array.trigger_distances is the default, so
        // the array needs at least two entries.
        return prefs.getString("pref_trigger_distance", values[1]);
    }

    public String getTriggerMessage() {
        return prefs.getString("pref_trigger_message", null);
    }

    public boolean isTriggerRunning() {
        return prefs.getBoolean("pref_trigger_running", false);
    }

    public String getTriggerSnooze(Context ctx) {
        String[] values = ctx.getResources().getStringArray(R.array.trigger_cooldown);
        // Defaults to the fourth entry of R.array.trigger_cooldown until setTriggerSettings saves
        // a cooldown value.
        return prefs.getString("pref_trigger_snooze", values[3]);
    }

    public boolean isUseWifi() {
        // Defaults to true until setUseWifi(false) is saved.
        return prefs.getBoolean("pref_use_wifi", true);
    }

    public SsoSession getUserInfo() {
        // Builds a session even when nothing is stored, with a null name, image URL and username.
        return new SsoSession.Builder()
                .name(prefs.getString("pref_userinfo_name", null))
                .imageUrl(prefs.getString("pref_userinfo_image_url", null))
                .username(prefs.getString("pref_userinfo_username", null))
                .build();
    }

    public boolean isDebugModeUnlocked() {
        // Defaults to false, so debug mode stays locked until setDebugModeUnlocked(true) is saved.
        return prefs.getBoolean("pref_debug_mode_unlocked", false);
    }
}
