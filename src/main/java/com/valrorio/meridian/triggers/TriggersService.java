/*
 * Runs as a started service. startMonitoring packs the app key and subscriptions into an Intent.
 * onStartCommand stores them, clears the shared trigger table and starts one BLE scan. Each scan
 * result that parses as a Beacon goes through onBeaconHeard, where a TriggerInfo is built once per
 * major/minor from every subscription, kept in the static table, and then asked to fire. onDestroy
 * stops the scan.
 */
package com.valrorio.meridian.triggers;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.location.Beacon;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The background service that monitors beacons for triggers. While it runs it scans for beacons
 * with the Bluetooth LE scanner, and each beacon heard fires its triggers (one per subscription),
 * which TriggerInfo holds to their RSSI threshold and cooldown.
 */
public class TriggersService extends Service {

    private static final String EXTRA_APP_KEY = "APP_KEY";
    private static final String EXTRA_SUBSCRIPTIONS = "SUBSCRIPTIONS";

    /** A message to send when a beacon is heard above rssiThreshold, at most once per cooldown. */
    public static class TriggerSubscription implements Serializable {
        private final String message;
        private final int cooldownSeconds;
        private final int rssiThreshold;

        public TriggerSubscription(String message, int cooldownSeconds, int rssiThreshold) {
            this.message = message;
            this.cooldownSeconds = cooldownSeconds;
            this.rssiThreshold = rssiThreshold;
        }
    }

    /**
     * The triggers of each beacon heard since monitoring started, by major/minor string. Static so
     * that resetAllTriggers reaches them; a new start begins afresh.
     */
    private static final HashMap<String, TriggerInfo> triggers = new HashMap<>();

    private String appId;
    /**
     * Each start replaces this list. With no subscriptions, no beacon gets triggers.
     */
    private ArrayList<TriggerSubscription> subscriptions = new ArrayList<>();
    private BluetoothLeScanner scanner;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            Beacon beacon = Beacon.fromScanResult(result);
            // Scan results that Beacon.fromScanResult cannot read are ignored.
            if (beacon != null) {
                onBeaconHeard(beacon);
            }
        }
    };

    /** Starts the service, which monitors for the app's subscriptions until stopMonitoring. */
    public static void startMonitoring(Context context, EditorKey appKey, ArrayList<TriggerSubscription> subscriptions) {
        Intent intent = new Intent(context, TriggersService.class);
        intent.putExtra(EXTRA_APP_KEY, appKey);
        intent.putExtra(EXTRA_SUBSCRIPTIONS, subscriptions);
        context.startService(intent);
    }

    /** Stops monitoring: the service stops if it runs, and nothing happens otherwise. */
    public static void stopMonitoring(Context context) {
        context.stopService(new Intent(context, TriggersService.class));
    }

    /** Lets every trigger fire again at the next sighting of its beacon, in cooldown or not. */
    public static void resetAllTriggers(Context context) {
        // The context is not used. The table is static, so this works without the service
        // instance, and it does nothing when no beacon has been heard.
        for (TriggerInfo info : triggers.values()) {
            info.resetTriggers();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public int onStartCommand(Intent intent, int flags, int startId) {
        EditorKey appKey = (EditorKey) intent.getSerializableExtra(EXTRA_APP_KEY);
        appId = appKey == null ? null : appKey.getId();
        subscriptions = (ArrayList<TriggerSubscription>) intent.getSerializableExtra(EXTRA_SUBSCRIPTIONS);
        // Clearing here means a second start with new subscriptions rebuilds every beacon's
        // triggers instead of keeping ones made from the old list.
        triggers.clear();

        // With Bluetooth off there is no scanner, and so nothing is heard.
        if (scanner == null) {
            BluetoothAdapter adapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
            scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
            if (scanner != null) {
                // The scan starts only while scanner is still null, so a repeated start changes
                // the subscriptions but does not start a second scan.
                scanner.startScan(scanCallback);
            }
        }
        // START_REDELIVER_INTENT makes the system restart the service with the last intent after
        // killing it, so the app key and subscriptions come back.
        return START_REDELIVER_INTENT;
    }

    private void onBeaconHeard(Beacon beacon) {
        // Beacons are keyed by their major/minor string, so two beacons with the same pair share
        // one TriggerInfo.
        TriggerInfo info = triggers.get(beacon.getMajorMinorString());
        if (info == null) {
            for (TriggerSubscription subscription : subscriptions) {
                TriggerInfo.TriggerData trigger = new TriggerInfo.TriggerData(appId, subscription.message,
                        subscription.cooldownSeconds, subscription.rssiThreshold);
                // The first subscription creates the TriggerInfo around this beacon, and the rest
                // are added to it, one trigger per subscription.
                if (info == null) {
                    info = new TriggerInfo(beacon, trigger);
                } else {
                    info.addTrigger(trigger);
                }
            }
            if (info == null) {
                // With no subscriptions nothing is stored, so this loop runs again at every
                // sighting.
                return;
            }
            triggers.put(beacon.getMajorMinorString(), info);
        }
        info.fireTriggers(this, beacon);
    }

    @Override
    public void onDestroy() {
        if (scanner != null) {
            // Stopping the scan ends scan callbacks, so no trigger fires after the service is
            // destroyed.
            scanner.stopScan(scanCallback);
            scanner = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
