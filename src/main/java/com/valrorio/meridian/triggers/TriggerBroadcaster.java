/*
 * Packs a fired trigger's app id, name, signal strength, beacon major and minor, map position, map
 * id and MAC into an Intent and broadcasts it. The class holds no state, and its private
 * constructor keeps it from being instantiated.
 */
package com.valrorio.meridian.triggers;

import android.content.Context;
import android.content.Intent;

/**
 * Sends a fired trigger to the app as the TRIGGERS_BROADCAST, with the extras that
 * TriggersBroadcastReceiver reads. The broadcast names the app's package, so the app's receiver
 * in the manifest gets it (implicit broadcasts reach no manifest receiver on API 26+).
 */
final class TriggerBroadcaster {

	private TriggerBroadcaster() {}

	static void sendTrigger(Context context, String appId, String triggerName, int rssi, int major, int minor,
			float x, float y, String mapId, String mac) {
		Intent intent = new Intent(TriggersBroadcastReceiver.TRIGGERS_BROADCAST_ACTION);
		intent.setPackage(context.getPackageName());
		// Each key must stay in step with the receiver. x and y go as floats, and rssi, major and
		// minor as ints, so the receiver must read them with the same types.
		intent.putExtra("com.valrorio.meridian.TRIGGERS_NOTIFICATION_APP_ID", appId);
		intent.putExtra("com.valrorio.meridian.TRIGGERS_NOTIFICATION_TRIGGER_NAME", triggerName);
		intent.putExtra("com.valrorio.meridian.TRIGGERS_NOTIFICATION_RSSI", rssi);
		intent.putExtra("com.valrorio.meridian.TRIGGERS_NOTIFICATION_MAJOR", major);
		intent.putExtra("com.valrorio.meridian.TRIGGERS_NOTIFICATION_MINOR", minor);
		intent.putExtra("com.valrorio.meridian.TRIGGERS_NOTIFICATION_X_DATA", x);
		intent.putExtra("com.valrorio.meridian.TRIGGERS_NOTIFICATION_Y_DATA", y);
		intent.putExtra("com.valrorio.meridian.NOTIFICATION_MAP_ID", mapId);
		intent.putExtra("com.valrorio.meridian.NOTIFICATION_MAC", mac);
		context.sendBroadcast(intent);
	}
}
