/*
 * Tests of the settings screen. A shake detector is driven by feeding a shadow accelerometer with
 * synthetic readings whose nanosecond timestamps keep rising. Switches are checked against the
 * shared library's state and the stored preferences. Other tests cover the debug unlock, which is
 * seven taps on the version row followed by two shakes, and the environment switch, which signs
 * out, stops location sharing and triggers, swaps the base URIs and restarts the start screen on a
 * cleared task.
 */
package com.valrorio.appviewer.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceManager;

import app.friends.SettingsFragment;

import com.valrorio.appviewer.AppTest;
import com.valrorio.appviewer.MeridianApplication;
import com.valrorio.appviewer.R;
import com.valrorio.appviewer.activities.SettingsActivity;
import com.valrorio.appviewer.activities.StartupActivity;
import com.valrorio.appviewer.activities.WebViewActivity;
import com.valrorio.appviewer.events.LocationChangeRequest;
import com.valrorio.appviewer.utils.WhitelabelPrefsManager;
import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.locationsharing.LocationSharing;
import com.valrorio.meridian.locationsharing.User;
import com.valrorio.meridian.triggers.TriggersService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.Arrays;

/** J35 the settings screen and its hidden debug unlock; J36 the debug environment switch. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private SensorManager sensors;
    /**
     * This is the sensor timestamp in nanoseconds. It is kept across shake() calls so that a
     * second shake follows the first in time instead of starting again at zero.
     */
    private long clock;

    @Before
    public void addAccelerometer() {
        sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is added before any screen is built, so the shake detector finds a
        // sensor to register with.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    /** One shake: strong readings every 20 ms over 0.26 s, the window the detector asks for. */
    private void shake() {
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Fourteen readings 20 ms apart span 13 × 20 = 260 ms from the first to the last, which is
        // the 0.26 s window the detector needs.
        for (int i = 0; i < 14; i++) {
            clock += 20_000_000L;
            // Each reading has a magnitude of sqrt(196 + 36 + 4), about 15.4 m/s², well above
            // standard gravity of 9.81 m/s².
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{14f, 6f, 2f})
                    .setTimestamp(clock).build());
        }
        // The idle runs the work the detector posted, such as starting an activity or saving the
        // unlock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SettingsFragment settings(ActivityController<SettingsActivity> controller) {
        shadowOf(Looper.getMainLooper()).idle();
        return (SettingsFragment) controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void shakesOpenSettingsWhoseSwitchesReachTheLibrary() {
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        shake();
        // A single shake starts nothing. Only the second shake opens the settings screen.
        assertNull(shadowOf(startup).getNextStartedActivity());
        shake();
        Intent opened = shadowOf(startup).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), opened.getComponent().getClassName());

        // Building the settings screen from the captured intent gives it the same extras the start
        // screen sent.
        SettingsFragment settings = settings(Robolectric.buildActivity(SettingsActivity.class, opened).setup());
        assertEquals(context.getString(R.string.app_name) + " 1.0 (1)", settings.findPreference("pref_version").getSummary().toString());
        settings.findPreference("pref_privacy").performClick();
        Intent privacy = shadowOf(settings.getActivity()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals("https://privacy.example/privacy-statement.html", privacy.getStringExtra("URL"));

        settings.findPreference("pref_simulated_location").performClick();
        assertTrue(Meridian.getShared().shouldForceSimulatedLocation());
        // One click changes both the library's flag and the default shared preferences under the
        // same key.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_simulated_location", false));
        // Tags are a bought feature: without it the switch is off and can't be changed.
        CheckBoxPreference tags = settings.findPreference("pref_show_tags");
        assertFalse(tags.isEnabled());
    }

    @Test
    public void boughtTagsAndWifiSwitchesReachTheLibrary() throws Exception {
        Meridian.getShared().setSkus(Arrays.asList(Meridian.SKU_TAGS));
        // The Wi-Fi RTT system feature is declared before the settings screen is built.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WIFI_RTT, true);
        SettingsFragment settings = settings(Robolectric.buildActivity(SettingsActivity.class).setup());
        settings.findPreference("pref_show_tags").performClick();
        assertTrue(Meridian.getShared().showTags());

        CheckBoxPreference wifi = settings.findPreference("pref_use_wifi");
        assertTrue(wifi.isChecked());
        wifi.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(WhitelabelPrefsManager.getSharedInstance().isUseWifi());
        assertFalse(Meridian.getShared().isUseWifiLocation());
        // Moving the clock 2 s ahead lets the delayed restart of the start screen run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(StartupActivity.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());

        // The restart is a cold start: the stored switches apply again.
        resetSingletons();
        ((MeridianApplication) context).onCreate();
        assertTrue(Meridian.getShared().showTags());
        assertFalse(Meridian.getShared().isUseWifiLocation());
    }

    @Test
    public void sevenTapsAndTwoShakesUnlockTheDebugSettings() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsFragment settings = settings(controller);
        // The environment row doesn't exist until debug mode is unlocked.
        assertNull(settings.findPreference("pref_environment"));
        for (int i = 0; i < 7; i++) {
            settings.findPreference("pref_version").performClick();
        }
        shake();
        // The seven taps alone do not unlock debug mode. Only the second shake after them does.
        assertFalse(WhitelabelPrefsManager.getSharedInstance().isDebugModeUnlocked());
        shake();
        assertTrue(WhitelabelPrefsManager.getSharedInstance().isDebugModeUnlocked());

        // The fragment is looked up again instead of reusing the earlier reference, so the checks
        // read the fragment that is now in the content view.
        settings = settings(controller);
        CheckBoxPreference gpsOnly = settings.findPreference("pref_gps_only");
        gpsOnly.performClick();
        assertTrue(Meridian.getShared().isGPSOnly());
        assertEquals("PRODUCTION", ((ListPreference) settings.findPreference("pref_environment")).getValue());
    }

    @Test
    public void environmentSwitchSignsOutAndRestartsOnTheNewServers() throws Exception {
        // The server URL property is cleared only around the switch, so the base URIs checked
        // below come from the chosen environment. It is restored in the finally block so later
        // tests still reach the stub.
        String stubUrl = System.getProperty("appviewer.server.url");
        WhitelabelPrefsManager.getSharedInstance().setDebugModeUnlocked(true);
        signInAsAda();
        LocationChangeRequest.create(EditorKey.forApp("4100000000000001")).execute();
        await(() -> MeridianApplication.loadCurrentApp(false) != null);
        User sharingUser = new User();
        sharingUser.setKey("ada");
        LocationSharing.shared().setCurrentUser(sharingUser);
        LocationSharing.initWithAppKey(EditorKey.forApp("4100000000000001"));
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Location sharing is made to post updates, so the switch can be seen stopping it.
        assertTrue(LocationSharing.shared().startPostingLocationUpdates(context));
        MeridianApplication.setMonitoringTriggers(true);
        ListPreference environment = settings(Robolectric.buildActivity(SettingsActivity.class).setup()).findPreference("pref_environment");
        // The queue of started activities is emptied, so the null check below sees only starts
        // caused by the change listener.
        shadowOf(context).clearNextStartedActivities();

        // The current environment: nothing happens.
        assertTrue(environment.callChangeListener("PRODUCTION"));
        // Three seconds is longer than the 2 s restart delay used below, so a restart would
        // already have been queued by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotNull(MeridianApplication.getUserSession());
        assertTrue(LocationSharing.shared().isUploadingServiceRunning());
        assertNull(shadowOf(context).getNextStartedActivity());

        System.clearProperty("appviewer.server.url");
        try {
            assertTrue(environment.callChangeListener("PRODUCTION_EU"));
        } finally {
            System.setProperty("appviewer.server.url", stubUrl);
        }
        assertFalse(LocationSharing.shared().isUploadingServiceRunning());
        // Stopping the triggers service is recorded by the shadow as the next stopped service.
        assertEquals(TriggersService.class.getName(), shadowOf(context).getNextStoppedService().getComponent().getClassName());
        assertFalse(MeridianApplication.isMonitoringTriggers());
        assertNull(MeridianApplication.getUserSession());
        assertNull(Meridian.getShared().getEditorToken());
        assertEquals(WhitelabelPrefsManager.Environment.PRODUCTION_EU, WhitelabelPrefsManager.getSharedInstance().getEnvironment());
        assertEquals("https://edit-eu.platform.example", Meridian.getShared().getAPIBaseUri().toString());
        assertEquals("https://tags-eu-direct.platform.example", Meridian.getShared().getTagsBaseUri().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent restart = shadowOf(context).getNextStartedActivity();
        assertEquals(StartupActivity.class.getName(), restart.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK removes the old task's activities, so no screen from the old
        // environment is left.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
