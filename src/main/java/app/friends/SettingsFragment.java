/*
 * Builds the settings screen from preference XML and wires each preference to the shared SDK or
 * the stored app settings. A debug section stays hidden until unlocked. Taps on the version entry
 * and shake events each raise a counter, and both feed one unlock check. Passing that check stores
 * the flag and recreates the activity, so onCreatePreferences then adds the debug preferences. In
 * debug mode, picking a different environment either logs out first, when a user session holds a
 * token, or switches in place. Logout may wait for location sharing to stop posting, then clears
 * session and auth state, applies the environment and restarts the app after a delay.
 */
package app.friends;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.valrorio.appviewer.events.AppRestarter;
import com.valrorio.appviewer.events.ChangeMapEvent;
import app.util.ShakeSensorListener;
import app.util.SsoHelper;

import com.valrorio.appviewer.MeridianApplication;
import com.valrorio.appviewer.R;
import com.valrorio.appviewer.activities.WebViewActivity;
import com.valrorio.appviewer.utils.WhitelabelPrefsManager;
import com.valrorio.appviewer.utils.log.WhitelabelLogger;
import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.internal.analytics.AnalyticsEventUtils;
import com.valrorio.meridian.internal.analytics.MeridianAnalytics;
import com.valrorio.meridian.internal.util.Sku;
import com.valrorio.meridian.location.MeridianLocationManager;
import com.valrorio.meridian.locationsharing.LocationSharing;
import com.valrorio.meridian.maps.mapSheet.SearchBottomSheet;
import com.valrorio.meridian.triggers.TriggersService;
import com.valrorio.meridian.util.Strings;

import java.util.List;

public class SettingsFragment extends PreferenceFragmentCompat {

    private static final WhitelabelLogger LOG = WhitelabelLogger.getLogger("SettingsActivity");
    /**
     * Counts taps on the version preference for this fragment instance, so it starts from zero
     * again in the fragment rebuilt by the recreate.
     */
    private int tapCount = 0;
    /**
     * Counts shakes reported by shakeDetector; unlockDebugMode checks it together with tapCount.
     */
    private int shakeCount = 0;
    /**
     * Assigned only in onViewCreated when debug mode is unlocked and stays null otherwise, which
     * onResume checks.
     */
    private ListPreference environmentPreference;
    /**
     * Created and registered only while debug mode is locked; onDestroy unregisters it and drops
     * its listener.
     */
    private ShakeSensorListener shakeDetector;

    /**
     * Returns the application context, also once the fragment has no activity (a logout that
     * waited for posting to stop may run after the user left settings).
     */
    private Context getSafeContext() {
        if (getActivity() != null) {
            return getActivity().getApplicationContext();
        } else {
            return MeridianApplication.getContext();
        }
    }

    private boolean isDebugModeUnlocked() {
        return WhitelabelPrefsManager.getSharedInstance().isDebugModeUnlocked();
    }

    /**
     * Logs out only after location sharing has stopped posting, when the current app has sharing
     * enabled and the uploading service runs; in every other case it logs out at once.
     */
    private void stopSharingThenLogout(String selectedEnvironment) {
        if (MeridianApplication.loadCurrentApp(false) != null && MeridianApplication.loadCurrentApp(false).isLocationSharingEnabled() && LocationSharing.shared().isUploadingServiceRunning()) {
            LocationSharing.Listener listener = new LocationSharing.Listener() {
                @Override
                public void onFriendsUpdated(List friends) {

                }

                @Override
                public void onPostingLocationUpdatesStarted() {

                }

                @Override
                public void onPostingLocationUpdatesStopped() {
                    // The listener removes itself before logging out, so a later stop event does
                    // not run logout a second time.
                    LocationSharing.shared().removeListener(this);
                    logout(selectedEnvironment);
                }
            };
            LocationSharing.shared().addListener(listener);
            if(getSafeContext() != null) {
                LocationSharing.shared().stopPostingLocationUpdates(getSafeContext());
            }
        } else {
            logout(selectedEnvironment);
        }
    }

    /**
     * Session, profile, sharing user, refresh job, triggers and auth/SSO state are all cleared,
     * and the current app reset, before applyEnvironment writes the new endpoints.
     * restartApplication only posts the restart with a delay, so the analytics call after it still
     * runs.
     */
    private void logout(String selectedEnvironment) {
        ChangeMapEvent.create(null).execute();
        MeridianApplication.setUserSession(null);
        MeridianApplication.setCurrentProfile(null);
        if (MeridianApplication.loadCurrentApp(false) != null && MeridianApplication.loadCurrentApp(false).isLocationSharingEnabled()) {
            LocationSharing.shared().setCurrentUser(null);
            WhitelabelPrefsManager.getSharedInstance().setFriendsUser(null);
        }
        if(getSafeContext() != null) {
            SsoHelper.cancelRefreshTokenJob(getSafeContext());
        }
        // Stops trigger monitoring and clears the shared flag, which the triggers screen reads to
        // show its stopped state.
        if (MeridianApplication.isMonitoringTriggers()) {
            TriggersService.stopMonitoring(getSafeContext());
            MeridianApplication.setMonitoringTriggers(false);
        }
        WhitelabelPrefsManager.getSharedInstance().clearTriggerMessage();
        WhitelabelPrefsManager.getSharedInstance().setAuthState(null);
        WhitelabelPrefsManager.getSharedInstance().setSsoConfig(null);
        WhitelabelPrefsManager.getSharedInstance().setShareMyLocation(true);
        MeridianApplication.setCurrentApp(null);
        applyEnvironment(selectedEnvironment);
        Meridian.getShared().setEditorToken(null);
        restartApplication();
        AnalyticsEventUtils.logCustomEvent("logout", MeridianAnalytics.Type.SESSION.getCategoryName());
    }

    /**
     * Stores the environment by name and then reads the name and URLs back from the prefs manager,
     * so analytics and the SDK base URIs follow whatever the manager resolved that name to.
     */
    private void applyEnvironment(String environment) {
        WhitelabelPrefsManager.getSharedInstance().setEnvironmentByName(environment);
        MeridianAnalytics.setEnvironment(MeridianApplication.getEnvironmentLabel(WhitelabelPrefsManager.getSharedInstance().getEnvironmentName()));
        Meridian.getShared().setAPIBaseUri(WhitelabelPrefsManager.getSharedInstance().getEditUrl());
        Meridian.getShared().setTagsBaseUri(WhitelabelPrefsManager.getSharedInstance().getTagsUrl());
    }

    /**
     * Summary example: app name "App", versionName "2.1", versionCode 40 gives "App 2.1 (40)". If
     * the package lookup fails or there is no activity, the summary is just the app name.
     */
    private void showVersionInfo() {
        // version
        String appName = getString(R.string.app_name);
        try {
            if (getActivity() != null) {
                PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                appName = String.format("%s %s (%s)", appName, pInfo.versionName, pInfo.versionCode);
            }
        } catch (Throwable e) {
            LOG.warn("PackageManager couldn't find app package", e);
        }
        Preference pref = findPreference("pref_version");
        if (pref != null) {
            pref.setSummary(appName);
            // Each tap counts toward the unlock, even when debug mode is already unlocked;
            // returning true marks the click as handled.
            pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    tapCount++;
                    unlockDebugMode();
                    return true;
                }
            });
        }
        // meridian sdk version
        pref = findPreference("pref_sdk_version");
        // Shows the SDK version followed by its version code in parentheses, for example "5.0
        // (500)".
        if (pref != null) {
            StringBuilder sb = new StringBuilder();
            sb.append(Meridian.getShared().getSDKVersion());
            sb.append(" (").append(Meridian.getShared().getSDKVersionCode()).append(")");
            pref.setSummary(sb.toString());
        }
    }

    /**
     * Shows a toast, then calls AppRestarter 2000 ms later through a Handler bound to the calling
     * thread's looper.
     */
    private void restartApplication() {
        Toast.makeText(getSafeContext(), "Restarting Application", Toast.LENGTH_SHORT).show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AppRestarter.getInstance().restart();
            }
        }, 2000L);
    }

    // Debug mode unlocks after at least 7 taps on the version and 2 shakes.
    private void unlockDebugMode() {
        // Both thresholds must hold at the same time. The check runs after every tap and every
        // shake, so the order in which they happen does not matter. Once passed, each further tap
        // or shake repeats the toast and the flag write.
        if (this.tapCount >= 7 && this.shakeCount >= 2) {
            Toast.makeText(getSafeContext(), "Debug mode unlocked", Toast.LENGTH_LONG).show();
            WhitelabelPrefsManager.getSharedInstance().setDebugModeUnlocked(true);
            if (getActivity() != null) {
                // Recreating the activity rebuilds this fragment, whose onCreatePreferences then
                // sees the unlocked flag and adds the debug preferences.
                getActivity().recreate();
            }
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The base preferences are always loaded and the debug set is appended only when unlocked,
        // so findPreference for a debug key returns null otherwise.
        setPreferencesFromResource(R.xml.prefs, rootKey);
        if (isDebugModeUnlocked()) {
            addPreferencesFromResource(R.xml.debug_prefs);
        } else {
            shakeDetector = new ShakeSensorListener(new ShakeSensorListener.ShakeListener() {
                @Override
                public void onShake() {
                    shakeCount++;
                    unlockDebugMode();
                }
            });
            // Without an activity there is no SensorManager, so the detector exists but receives
            // no shakes.
            if (getActivity() != null) {
                SensorManager sm = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
                shakeDetector.register(sm);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check is needed because no detector is created when debug mode was already
        // unlocked at creation.
        if (shakeDetector != null) {
            shakeDetector.unregister();
            shakeDetector.setListener(null);
            shakeDetector = null;
        }
    }

    @Override
    public void onResume() {
        // Sets the environment list to the stored value on every resume, so it shows the current
        // environment even if that changed while this screen was in the background.
        if (isDebugModeUnlocked() && environmentPreference != null) {
            environmentPreference.setValue(WhitelabelPrefsManager.getSharedInstance().getEnvironment().toString());
        }
        super.onResume();
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        showVersionInfo();

        // Opens the privacy statement in WebViewActivity and passes the address and title as
        // intent extras.
        Preference preference = findPreference("pref_privacy");
        if (preference != null) {
            preference.setSelectable(true);
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(getSafeContext(), WebViewActivity.class);
                    intent.putExtra("URL", "https://privacy.example/privacy-statement.html");
                    intent.putExtra("TITLE", getString(R.string.settings_about_privacy));
                    startActivity(intent);
                    return true;
                }
            });
        }
        CheckBoxPreference checkBoxPreference = findPreference("pref_simulated_location");
        if (checkBoxPreference != null) {
            // The checkbox starts from the SDK's current value, and each change is pushed straight
            // to the SDK; only turning it on is logged to analytics.
            checkBoxPreference.setChecked(Meridian.getShared().shouldForceSimulatedLocation());
            checkBoxPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    Meridian.getShared().setForceSimulatedLocation((Boolean) o);
                    if ((Boolean) o) {
                        AnalyticsEventUtils.logCustomEvent("use_simulated_location", MeridianAnalytics.Type.ENGAGEMENT.getCategoryName());
                    }
                    return true; // update UI
                }
            });
        }
        checkBoxPreference = findPreference("pref_show_tags");
        if (checkBoxPreference != null) {
            checkBoxPreference.setChecked(Meridian.getShared().showTags());
            // When the Sku disallows tags, the box still shows the SDK value but cannot be
            // changed.
            if (!Sku.getShared().showTags()) {
                checkBoxPreference.setEnabled(false);
            }
            checkBoxPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    Meridian.getShared().setShowTags((Boolean) o);
                    if ((Boolean) o) {
                        AnalyticsEventUtils.logCustomEvent("show_tags_on_map", MeridianAnalytics.Type.ENGAGEMENT.getCategoryName());
                    }
                    return true; // update UI
                }
            });
        }

        CheckBoxPreference wifiPreference = findPreference("pref_use_wifi");
        if (wifiPreference != null) {
            // Without the Wi-Fi RTT feature the option is disabled and unchecked, and no change
            // listener is attached.
            if (!view.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI_RTT)) {
                wifiPreference.setEnabled(false);
                wifiPreference.setChecked(false);
            } else {
                wifiPreference.setChecked(WhitelabelPrefsManager.getSharedInstance().isUseWifi());
                wifiPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, final Object newValue) {
                        // The new value takes effect only on confirmation. OK resets the location
                        // manager, stores the value, passes it to the SDK and restarts the app.
                        // Cancel leaves everything unchanged.
                        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext())
                                .setCancelable(true)
                                .setTitle(getString(R.string.restart_required))
                                .setMessage(R.string.restart_required_message)
                                .setPositiveButton(getString(com.valrorio.appviewer.R.string.mr_ok), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                        new MeridianLocationManager(view.getContext(), MeridianApplication.getAppEditorKey(), null).resetLocationManager();
                                        WhitelabelPrefsManager.getSharedInstance().setUseWifi((Boolean) newValue);
                                        Meridian.getShared().setUseWifiLocation(view.getContext(), (Boolean) newValue);
                                        restartApplication();
                                    }

                                });
                        builder.setNegativeButton(com.valrorio.meridian.R.string.mr_cancel, null);
                        builder.create().show();
                        // Returning false keeps the checkbox in its old state; the stored value is
                        // changed only by the OK button.
                        return false; // don't update UI
                    }
                });
            }
        }

        // These preferences exist only when unlocked, matching what onCreatePreferences loaded.
        if (isDebugModeUnlocked()) {
            environmentPreference = findPreference("pref_environment");
            if (environmentPreference != null) {
                environmentPreference.setEntries(getResources().getStringArray(R.array.server_endpoints));
                environmentPreference.setEntryValues(getResources().getStringArray(R.array.server_endpoints_values));
                environmentPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object o) {
                        final String selectedEnvironment = (String) o;
                        // Compares the choice case-insensitively with the stored environment's
                        // string form. Choosing the current environment does nothing else but
                        // still lets the list update.
                        if (selectedEnvironment.equalsIgnoreCase(WhitelabelPrefsManager.getSharedInstance().getEnvironment().toString())) {
                            return true;
                        }
                        if (getSafeContext() != null) {
                            // Search recents are cleared for every real environment change, with
                            // or without a session.
                            SearchBottomSheet.clearSearchRecents(null, getSafeContext());
                        }
                        // When a session has a non-empty token, pending location requests are
                        // cancelled and logout runs, possibly after sharing stops. Without such a
                        // session, the environment is switched in place and the current app and
                        // editor token are cleared, with no restart.
                        if (MeridianApplication.getUserSession() != null && !Strings.isNullOrEmpty(MeridianApplication.getUserSession().getSessionToken())) {
                            MeridianApplication.getAppState().cancelRequests("AppViewerLocationsRequest");
                            stopSharingThenLogout(selectedEnvironment);
                        } else {
                            applyEnvironment(selectedEnvironment);
                            MeridianApplication.setCurrentApp(null);
                            Meridian.getShared().setEditorToken(null);
                        }
                        return true; // update UI
                    }
                });
            }
            checkBoxPreference = findPreference("pref_gps_only");
            if (checkBoxPreference != null) {
                // GPS-only mode is read from the SDK and written straight back to it.
                checkBoxPreference.setChecked(Meridian.getShared().isGPSOnly());
                checkBoxPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object o) {
                        Meridian.getShared().supportGPSOnly((Boolean) o);
                        return true; // update UI
                    }
                });
            }
        }
    }
}
