/*
 * Holds the named triggers for one beacon, keyed by trigger name, so adding a trigger with an
 * existing name replaces the earlier one. fireTriggers checks each TriggerData against its
 * cooldown and RSSI threshold, broadcasts the qualifying ones through TriggerBroadcaster and
 * stamps their fire time. resetTriggers zeroes those stamps so every trigger can fire at the next
 * qualifying reading.
 */
package com.valrorio.meridian.triggers;

import android.content.Context;

import com.valrorio.meridian.internal.analytics.AnalyticsEventUtils;
import com.valrorio.meridian.location.Beacon;
import com.valrorio.meridian.log.MeridianLogger;

import java.io.Serializable;
import java.util.HashMap;

class TriggerInfo implements Serializable {
	private static final MeridianLogger logger = MeridianLogger.forTag("TriggerInfo").andFeature(MeridianLogger.Feature.TRIGGERS);

	static class TriggerData implements Serializable {
		private final String appId;
		private final String triggerName;

		private long lastFiredTime;
		private long intervalMillis;
		private int rssiThreshold;

		/**
		 * Out-of-range arguments keep the defaults: a negative interval keeps 10 s, and a
		 * threshold is kept only if strictly between -100 and 0, so -70 is kept while 0 or -120
		 * becomes -100.
		 */
		public TriggerData(String appId, String triggerName, long intervalSeconds, int rssiThreshold) {
			this.lastFiredTime = 0;
			this.intervalMillis = 10000;
			this.rssiThreshold = -100;
			this.appId = appId;
			this.triggerName = triggerName;

			// An interval of 0 seconds gives 0 ms, so the trigger is never in cooldown.
			if (intervalSeconds >= 0) this.intervalMillis = intervalSeconds * 1000;
			if (rssiThreshold < 0 && rssiThreshold > -100) this.rssiThreshold = rssiThreshold;
		}

		void broadcast(Context context, Beacon beacon) {
			TriggerBroadcaster.sendTrigger(context, appId, triggerName, beacon.getRssi(), beacon.getMajor(), beacon.getMinor(),
					beacon.getX(), beacon.getY(), beacon.getMapKey() == null ? null : beacon.getMapKey().getId(), beacon.getAddress());
		}

		/**
		 * A lastFiredTime of 0 means the trigger has never fired, so it is outside any realistic
		 * cooldown.
		 */
		boolean isInCooldown() { return System.currentTimeMillis() - lastFiredTime < intervalMillis; }
		/**
		 * The comparison is strict: with a threshold of -70, a reading of -70 is skipped and -69
		 * fires.
		 */
		boolean isAboveRssi(int rssi) { return rssi > rssiThreshold; }
		void markFired() { lastFiredTime = System.currentTimeMillis(); }
	}

	private final String majorMinorKey;
	private final HashMap triggers = new HashMap();

	TriggerInfo(Beacon beacon, TriggerData trigger) {
		majorMinorKey = beacon.getMajorMinorString();

		// A trigger without a name is not stored, so hasTriggers can be false.
		if (trigger.triggerName != null) {
			triggers.put(trigger.triggerName, trigger);
		}
	}

	void fireTriggers(Context context, Beacon beacon) {
		if (!hasTriggers()) return;

		for (Object oTrigger : triggers.values()) {
			TriggerData trigger = (TriggerData) oTrigger;
			if (trigger.isInCooldown()) continue;
			if (!trigger.isAboveRssi(beacon.getRssi())) continue;

			trigger.broadcast(context, beacon);
			// Stamping after the broadcast starts the cooldown from this send.
			trigger.markFired();
		}
	}

	void addTrigger(TriggerData trigger) {
		if (trigger.triggerName != null) {
			try {
				triggers.put(trigger.triggerName, trigger);
			} catch (Exception e) {
			}
		}
	}

	boolean hasTriggers() {
		return triggers != null && triggers.size() > 0;
	}

	void resetTriggers() {
		for (Object oTrigger : triggers.values()) {
			TriggerData trigger = (TriggerData) oTrigger;
			// Logs one analytics event for each stored trigger.
			AnalyticsEventUtils.logTriggersEvent("trigger_reset");
			trigger.lastFiredTime = 0;
		}
	}

	@Override
	public String toString() {
		return String.format("Trigger <beacon=%s triggers=%d>", majorMinorKey, triggers.size());
	}
}
