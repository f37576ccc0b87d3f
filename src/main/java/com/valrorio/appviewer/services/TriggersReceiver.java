/*
 * Receives trigger broadcasts and shows an alert only when the intent's app key id matches the
 * current editor id, ignoring case. When the action equals the triggers screen's default message,
 * the alert text becomes a line with the MAC address heard and its RSSI.
 */
package com.valrorio.appviewer.services;

import android.content.Context;
import android.content.Intent;

import alerts.TriggerAlerts;

import com.valrorio.appviewer.MeridianApplication;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.internal.util.Dev;
import com.valrorio.meridian.triggers.TriggersBroadcastReceiver;

import app.friends.TriggersFragment;

public class TriggersReceiver extends TriggersBroadcastReceiver {
    @Override
    protected void onReceive(Context context, Intent intent, String action) {
        EditorKey key = getAppKey(intent);
        // A missing key, or a key for another app, drops the broadcast without any alert.
        if (key != null && key.getId().equalsIgnoreCase(MeridianApplication.getEditorId(false))) {
            if (action.equalsIgnoreCase(TriggersFragment.defaultMessage)) {
                int rssi = getRSSI(intent);
                action = "Heard " + Dev.insertPeriodically(getMacAddress(intent), ":", 2) + " with RSSI " + rssi;
            }

            TriggerAlerts.show(context, intent, action);
        }
    }
}
