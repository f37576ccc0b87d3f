/*
 * Drives the triggers screen and the monitoring service it starts: each test signs in, opens the
 * main screen with only the blue-dot SKU and reaches its views through TriggersBinding.
 * Robolectric shadows take the platform's part: they answer the notification permission request,
 * hold the started service until a test builds it, deliver a beacon sighting to the service's scan
 * callbacks, and record the broadcasts and notifications that follow. monitor() puts these steps
 * in the order they must run before any beacon is heard.
 */
package com.valrorio.appviewer.triggers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import com.valrorio.appviewer.AppTest;
import com.valrorio.appviewer.MeridianApplication;
import com.valrorio.appviewer.R;
import com.valrorio.appviewer.activities.MainActivity;
import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.triggers.TriggersService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.databinding.TriggersBinding;

/** J33 the triggers screen and J34 a trigger fired by a beacon heard while monitoring. */
@RunWith(RobolectricTestRunner.class)
public class TriggersTest extends AppTest {

    private static final String APP_ID = "4100000000000001";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Both are set by openScreen(). Calling it again replaces them with the new screen's, which
     * the reopening check in the first test relies on.
     */
    private MainActivity activity;
    private TriggersBinding binding;

    @Before
    public void signIn() {
        signInAsAda();
    }

    /**
     * Opens ada's location's main screen with the blue dot bought (its triggers tab needs it) and
     * no maps: the triggers tab is the one it shows first.
     */
    private void openScreen() {
        activity = openMain(APP_ID, Meridian.SKU_BLUE_DOT);
        // A missing fragment, or one without a view yet, makes this throw.
        binding = TriggersBinding.bind(activity.getSupportFragmentManager().findFragmentById(R.id.container).requireView());
    }

    private void pick(View row, int position) {
        row.performClick();
        // The row's click must have left an androidx AlertDialog as the latest dialog, or the cast
        // fails. The position is passed as both position and id.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, position, position);
        // Idling lets the screen apply the choice before the caller reads the row's text.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks -40 and 30 s, types the message, and starts monitoring after allowing notifications. */
    private void startMonitoring(String message) {
        // Position 0 of the two lists is -40 and 30, as the reopened screen shows in
        // screenStartsStopsAndResetsMonitoring.
        pick(binding.distanceRow, 0);
        pick(binding.cooldownRow, 0);
        binding.messageInput.setText(message);
        binding.monitorButton.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
        // Robolectric records the request but answers nothing, so the test grants the permission
        // in the shadow and then calls the result callback itself, with the request's own code.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        // Runs the work the granted result set off, before callers look for the started service.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void screenStartsStopsAndResetsMonitoring() {
        openScreen();
        // A first visit shows the defaults: distance -60, cooldown 43200, and a message built from
        // the location's name.
        assertEquals("-60", binding.distanceText.getText().toString());
        assertEquals("43200", binding.cooldownText.getText().toString());
        assertEquals(app.getString(R.string.triggers_default_message, "Harbour Museum Main Hall"), binding.messageInput.getText().toString());

        startMonitoring("Welcome to the main hall");
        // getNextStartedService takes the oldest start not yet taken, so this is the start from
        // the monitor tap.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TriggersService.class.getName(), started.getComponent().getClassName());
        assertTrue(MeridianApplication.isMonitoringTriggers());
        assertEquals(app.getString(R.string.triggers_stop_monitoring), binding.monitorButton.getText().toString());
        assertEquals(View.VISIBLE, binding.resetButton.getVisibility());
        assertFalse(binding.distanceRow.isEnabled());

        binding.monitorButton.performClick();
        assertFalse(MeridianApplication.isMonitoringTriggers());
        assertEquals(TriggersService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(app.getString(R.string.triggers_start_monitoring), binding.monitorButton.getText().toString());
        // The chosen settings are kept for the next visit.
        openScreen();
        assertEquals("-40", binding.distanceText.getText().toString());
        assertEquals("30", binding.cooldownText.getText().toString());
        assertEquals("Welcome to the main hall", binding.messageInput.getText().toString());
    }

    /** The scanner hears the beacon AA:BB:CC:DD:EE:FF (major 7, minor 9) at the given RSSI. */
    private void hear(BluetoothLeScanner scanner, int rssi) {
        byte[] advertisement = new byte[30];
        byte[] head = {2, 1, 6, 26, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15};
        System.arraycopy(head, 0, advertisement, 0, head.length);
        advertisement[26] = 7;
        advertisement[28] = 9;
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        ScanResult result = new ScanResult(adapter.getRemoteDevice("AA:BB:CC:DD:EE:FF"),
                ScanRecord.parseFromBytes(advertisement), rssi, 0);
        // Delivered as a match to every callback registered on the shadow scanner; with no scan
        // registered, nothing is heard.
        for (ScanCallback callback : shadowOf(scanner).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        // Runs anything the callbacks posted to the main thread before the caller counts
        // broadcasts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Robolectric keeps every broadcast sent, so this count is cumulative over the test: 0, 1, 1,
     * then 2 in the cooldown test.
     */
    private int triggerBroadcasts() {
        return (int) shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.valrorio.meridian.TRIGGERS_BROADCAST".equals(i.getAction())).count();
    }

    /** Monitoring as the screen starts it, with the Bluetooth radio on: the service's scanner. */
    private BluetoothLeScanner monitor(String message) {
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // On Android, getBluetoothLeScanner gives null while the adapter is off, so the radio is
        // switched on before the service starts and before the scanner is fetched.
        shadowOf(adapter).setEnabled(true);
        openScreen();
        startMonitoring(message);
        // Robolectric records the start without running the service, so the service is built from
        // that recorded intent and taken through onCreate and onStartCommand (flags 0, start id 1)
        // here.
        Robolectric.buildService(TriggersService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // hear() reaches the service's callbacks only through this scanner.
        return adapter.getBluetoothLeScanner();
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications().get(0);
    }

    @Test
    public void beaconAboveThresholdFiresOncePerCooldownUntilReset() {
        BluetoothLeScanner scanner = monitor("Welcome to the main hall");

        // -70 is weaker than the -40 threshold picked in startMonitoring, so nothing fires; -35 is
        // stronger and fires once.
        hear(scanner, -70);
        assertEquals(0, triggerBroadcasts());

        hear(scanner, -35);
        assertEquals(1, triggerBroadcasts());
        Notification notification = notification();
        assertEquals("Welcome to the main hall", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("com.valrorio.appviewer.activities.NotificationActivity", tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("notification", false));
        assertEquals(APP_ID, tap.getStringExtra("appid"));

        // Heard again at once, inside the 30 s cooldown, so the count stays at 1.
        hear(scanner, -35);
        assertEquals(1, triggerBroadcasts());

        // Reset lets the same sighting fire again without waiting out the cooldown.
        binding.resetButton.performClick();
        hear(scanner, -35);
        assertEquals(2, triggerBroadcasts());
    }

    @Test
    public void emptyMessageNamesTheBeaconHeard() {
        BluetoothLeScanner scanner = monitor("");
        hear(scanner, -35);
        // The fallback text carries the address and the RSSI of the sighting that fired.
        assertEquals("Heard AA:BB:CC:DD:EE:FF with RSSI -35", notification().extras.getString(Notification.EXTRA_TEXT));
    }
}
