package com.valrorio.meridian.triggers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valrorio.meridian.editor.EditorKey;

/**
 * A template specifying basic trigger notification. BroadcastReceivers must
 * extend TriggersBroadcastReceiver and implement it.
 */
public abstract class TriggersBroadcastReceiver extends BroadcastReceiver {
	/**
	 * Intents carrying this action are delivered to subclasses through onReceive.
	 */
	protected static final String TRIGGERS_BROADCAST_ACTION = "com.valrorio.meridian.TRIGGERS_BROADCAST";

	/**
	 * Gets the app key (identifying an individual app) associated with the trigger action intent.
	 *
	 * @param intent
	 * @return app key
	 */
	public static EditorKey getAppKey(Intent intent) {
		String appId = intent.getStringExtra("com.valrorio.meridian.TRIGGERS_NOTIFICATION_APP_ID");
		// A missing or empty app id yields null rather than a key.
		if (appId == null || appId.length() <= 0) return null;

		return new EditorKey(appId, null);
	}

	/**
	 * Gets the MAC address of the beacon associated with the trigger action.
	 *
	 * @param intent
	 */
	public static String getMacAddress(Intent intent) {
		return intent.getStringExtra("com.valrorio.meridian.NOTIFICATION_MAC");
	}

	/**
	 * Gets the major identifier of the beacon associated with the trigger action.
	 *
	 * @param intent
	 */
	public static int getMajor(Intent intent) {
		// Returns -1 when the extra is absent, which lies outside 0..65535.
		return intent.getIntExtra("com.valrorio.meridian.TRIGGERS_NOTIFICATION_MAJOR", -1);
	}

	/**
	 * Gets the ID of the map associated with the trigger action, null if none.
	 *
	 * @param intent
	 * @return map ID
	 */
	public static String getMapId(Intent intent) {
		return intent.getStringExtra("com.valrorio.meridian.NOTIFICATION_MAP_ID");
	}

	/**
	 * Gets the minor identifier of the beacon associated with the trigger action.
	 *
	 * @param intent
	 */
	public static int getMinor(Intent intent) {
		return intent.getIntExtra("com.valrorio.meridian.TRIGGERS_NOTIFICATION_MINOR", -1);
	}

	/**
	 * Gets the name of the trigger associated with the trigger action.
	 *
	 * @param intent
	 */
	public static String getTriggerName(Intent intent) {
		return intent.getStringExtra("com.valrorio.meridian.TRIGGERS_NOTIFICATION_TRIGGER_NAME");
	}

	/**
	 * Gets the RSSI of the beacon associated with the trigger action.
	 *
	 * @param intent
	 */
	public static int getRSSI(Intent intent) {
		// Returns 0 when the extra is absent.
		return intent.getIntExtra("com.valrorio.meridian.TRIGGERS_NOTIFICATION_RSSI", 0);
	}

	/**
	 * Gets the x coordinate of the beacon associated with the trigger action. {@link Float#NaN} if no
	 * location set for the beacon.
	 *
	 * @param intent
	 */
	public static float getX(Intent intent) {
		return intent.getFloatExtra("com.valrorio.meridian.TRIGGERS_NOTIFICATION_X_DATA", Float.NaN);
	}

	/**
	 * Gets the y coordinate of the beacon associated with the trigger action. {@link Float#NaN} if no
	 * location set for the beacon.
	 *
	 * @param intent
	 */
	public static float getY(Intent intent) {
		return intent.getFloatExtra("com.valrorio.meridian.TRIGGERS_NOTIFICATION_Y_DATA", Float.NaN);
	}

	/**
	 * Called on receiving a trigger broadcast; the last argument is the trigger name, or "" if none.
	 *
	 * @param context
	 * @param intent
	 */
	protected abstract void onReceive(Context context, Intent intent, String triggerName);

	/**
	 * This method is final, so subclasses implement the three-argument form instead. Broadcasts
	 * whose result code is anything other than OK or CANCELED are dropped without calling it.
	 */
	@Override
	public final void onReceive(Context context, Intent intent) {
		int resultCode = getResultCode();
		if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED) {
			String triggerName = getTriggerName(intent);
			// Subclasses never receive a null name.
			if (triggerName == null) { triggerName = ""; }

			onReceive(context, intent, triggerName);
		}
	}
}
