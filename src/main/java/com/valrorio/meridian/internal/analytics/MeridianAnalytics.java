/*
 * Collects analytics events in memory and ships them in batches. event builds an EventEvent and
 * posts it on a private bus, whose single subscriber, the instance, appends it to a shared
 * synchronized list. After init, a Handler runs flushRunnable every 30 seconds; it turns the whole
 * list into one JSON body of user info plus per-event params merged with common app and SKU
 * settings, and hands that to AnalyticsEventUtils, which trims the sent events on success. The
 * static setters fill instance fields that the common params read at flush time, and
 * setCollectBaseUri can redirect the batches.
 */
package com.valrorio.meridian.internal.analytics;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.format.DateUtils;

import androidx.core.os.ConfigurationCompat;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.internal.util.Dev;
import com.valrorio.meridian.internal.util.Sku;
import com.valrorio.meridian.util.AppLifecycleListener;
import com.valrorio.meridian.util.Strings;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.squareup.otto.ThreadEnforcer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MeridianAnalytics {
	/**
	 * Set here at class load and, being private, reassigned nowhere else; init registers it as the
	 * bus subscriber, and its fields hold the settings buildCommonParams reads.
	 */
	private static MeridianAnalytics instance = new MeridianAnalytics();

	/**
	 * Pending events, oldest first; init creates it as a synchronized list, and a successful post
	 * removes the sent events from its front.
	 */
	static List<EventEvent> events;
	/**
	 * Set by init; sent raw as user_id and, cleaned, as app_instance_id.
	 */
	private static String deviceId;
	/**
	 * Refreshed from the system configuration each time a body is built.
	 */
	private static Locale locale;
	/**
	 * Filled through the static setters; for a null appType, environment or vertical, the common
	 * params use a default.
	 */
	private String appId;
	private String appType;
	private String orgId;
	private String orgName;
	private String skuUsage;
	private String vertical;
	private String environment;
	// Sends queued events and reschedules itself every 30 seconds.
	static Runnable flushRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				MeridianAnalytics.flush();
			} finally {
				// Rescheduling sits in finally so an exception in one flush does not stop the
				// 30-second cycle.
				handler.postDelayed(flushRunnable, 30 * DateUtils.SECOND_IN_MILLIS);
			}
		}
	};
	/**
	 * Created in init for the calling thread's Looper, so flushRunnable runs on that thread and
	 * init must be called from a thread that has one.
	 */
	private static Handler handler;
	// Server that stands in for the analytics service; null sends to the service itself.
	private static Uri collectBaseUri;

	public static void event(String eventName) {
		MeridianAnalytics.event(eventName, null, null, null, null, null);
	}

	public static void event(String eventName, String category) {
		MeridianAnalytics.event(eventName, category, null, null, null, null);
	}

	public static void event(String eventName, String category, String action) {
		MeridianAnalytics.event(eventName, category, action, null, null, null);
	}

	/**
	 * Four values mean a parameter pair, not an action; the three-value form above takes its third
	 * value as the action.
	 */
	public static void event(String eventName, String category, String parameterName, String parameterValue) {
		MeridianAnalytics.event(eventName, category, null, null, parameterName, parameterValue);
	}

	/**
	 * Events go through the bus, not straight into the list; before init registers the instance
	 * nothing receives them and they are lost.
	 */
	public static void event(String eventName, String category, String action, String status, String parameterName, String parameterValue) {
		if (!isEnabled()) return;
		EventEvent e = new EventEvent();
		e.eventName = eventName;
		e.category = category;
		e.action = action;
		e.status = status;
		e.parameterName = parameterName;
		e.parameterValue = parameterValue;
		postEvent(e);
	}

	static void flush() {
		sendEvents();
	}

	private static void postEvent(AnalyticsEvent e) {
		if (!isEnabled()) return;
		AnalyticsBus.getInstance().post(e);
	}

	/**
	 * Built afresh for every event at flush time, so settings changed after logging still show in
	 * the batch. app_id is left out when empty; appType defaults to SDK, environment to the API
	 * base URI and vertical to None.
	 */
	private static Map buildCommonParams() {
		Map info = new HashMap();
		if(!Strings.isNullOrEmpty(instance.appId))
			info.put("app_id", instance.appId);
		info.put("app_type", instance.appType == null ? "SDK" : instance.appType);
		info.put("environment", instance.environment == null ? Meridian.getShared().getAPIBaseUri().toString() : instance.environment);
		info.put("sdk_version", Meridian.getShared().getSDKVersion());
		info.put("bluedot_sku",Meridian.getShared().showBlueDot());
		info.put("tags_sku", Sku.getShared().showTags());
		info.put("maps_sku", Meridian.getShared().showMaps());
		info.put("vertical", instance.vertical==null ? "None" : instance.vertical);
		info.put("device_model", "android");
		info.put("os_version", Integer.toString(Build.VERSION.SDK_INT));
		return info;
	}

	/**
	 * One body for the whole queue: user info at the top level with the events array beside it.
	 */
	private static JSONObject buildRequestBody() {
		Map info = buildUserInfo();
		info.put("events", buildEventsArray());
		return new JSONObject(info);
	}

	/**
	 * Reads the live list by index; the events array length is what the success handler later
	 * removes from the front of the list.
	 */
	private static JSONArray buildEventsArray() {
		JSONArray events = new JSONArray();
		if (MeridianAnalytics.events.size() > 0) {
			for(int i=0; i < MeridianAnalytics.events.size(); i++) {
				Map eventInfo = new HashMap();
				eventInfo.put("name", MeridianAnalytics.events.get(i).eventName);
				Map params = buildCommonParams();
				if (!Strings.isNullOrEmpty(MeridianAnalytics.events.get(i).category))
					params.put("event_category", MeridianAnalytics.events.get(i).category);
				if (!Strings.isNullOrEmpty(MeridianAnalytics.events.get(i).action))
					params.put("event_action", MeridianAnalytics.events.get(i).action);
				if (!Strings.isNullOrEmpty(MeridianAnalytics.events.get(i).status))
					params.put("event_status", MeridianAnalytics.events.get(i).status);
				// The parameter becomes its own key in params only when both name and value are
				// non-empty, and it replaces any common key of the same name.
				if (!Strings.isNullOrEmpty(MeridianAnalytics.events.get(i).parameterName) && !Strings.isNullOrEmpty(MeridianAnalytics.events.get(i).parameterValue))
					params.put(MeridianAnalytics.events.get(i).parameterName, MeridianAnalytics.events.get(i).parameterValue);
				eventInfo.put("params", params);
				events.put(new JSONObject(eventInfo));
			}
		}
		return events;
	}

	private static Map buildUserInfo() {
		locale = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);

		Map info = new HashMap();
		// Strips whitespace, hyphens and parentheses, so an id such as ab-12 (3) becomes ab123.
		info.put("app_instance_id", deviceId.replaceAll("[\\s\\-()]",""));
		info.put("user_id", deviceId);
		Map userProperties = new HashMap();
		Map language = new HashMap();
		// Stores the Locale object; the JSON conversion writes it as its toString form, such as
		// en_US.
		language.put("value", locale);

		userProperties.put("language", language);

		info.put("user_properties", userProperties);

		return info;
	}

	private static boolean isEnabled() {
		return instance != null;
	}

	/**
	 * Does nothing while the list is empty, so idle periods post no requests.
	 */
	private static void sendEvents() {
		if (!isEnabled()) return;
		if (events.size() > 0) {
			JSONObject requestBody = buildRequestBody();
			AnalyticsEventUtils.postGA4AnalyticsRequest(requestBody);
		}
	}

	/**
	 * Creates the list, device id and handler, then schedules the first flush 30 seconds out and
	 * registers the instance on the bus.
	 */
	public static void init(Context context) {
		if (instance == null) return;
		events = Collections.synchronizedList(new ArrayList());
		deviceId = Dev.getDeviceId(context);
		handler = new Handler();
		handler.postDelayed(flushRunnable, 30 * DateUtils.SECOND_IN_MILLIS);

		AnalyticsBus.getInstance().register(instance);

		// Adds the app lifecycle listener to the whole-process lifecycle.
		ProcessLifecycleOwner.get().getLifecycle().addObserver(new AppLifecycleListener());
	}

	/**
	 * Sends the batches to this server (same path and query) instead of the analytics service;
	 * null restores the service.
	 */
	public static void setCollectBaseUri(Uri baseUri) {
		collectBaseUri = baseUri;
	}

	/**
	 * Keeps the service URL's encoded path and query but takes scheme, host and port from the
	 * override; a service path /a?b=1 on an override with host h and port 8080 keeps /a?b=1 on
	 * h:8080.
	 */
	static String getCollectUrl(String serviceUrl) {
		if (collectBaseUri == null) return serviceUrl;
		Uri service = Uri.parse(serviceUrl);
		return collectBaseUri.buildUpon().encodedPath(service.getEncodedPath()).encodedQuery(service.getEncodedQuery()).build().toString();
	}

	public static void logLifeCycleEvent(String eventName, String action) {
		AnalyticsEventUtils.logLifeCycleEvent(eventName, action, null, null);
	}

	/**
	 * A tapped trigger notification: the trigger type is the action, the campaign type the status
	 * and the campaign id a parameter.
	 */
	public static void logNotificationTappedEvent(String campaignId, String triggerType, String campaignType) {
		event("notification_tapped", Type.TRIGGERS.getCategoryName(), triggerType, campaignType, "campaign_id", campaignId);
	}

	/**
	 * Setters take effect at the next flush, not for events already logged.
	 */
	public static void setAppId(String appId) {
		if (!isEnabled()) return;
		instance.appId = appId;
	}

	public static void setAppType(String appType) {
		if (!isEnabled()) return;
		instance.appType = appType;
	}

	public static void setEnvironment(String environment) {
		if (!isEnabled()) return;
		instance.environment = environment;
	}

	public static void setOrgId(String orgId) {
		if (!isEnabled()) return;
		instance.orgId = orgId;
	}

	public static void setOrgName(String orgName) {
		if (!isEnabled()) return;
		instance.orgName = orgName;
	}

	public static void setSKUUsage(String skuUsage) {
		if (!isEnabled()) return;
		instance.skuUsage = skuUsage;
	}

	public static void setVertical(String vertical) {
		if (!isEnabled()) return;
		instance.vertical = vertical;
	}

	/**
	 * The only place events enter the list; with the ANY enforcer the bus runs this on whichever
	 * thread posted.
	 */
	@Subscribe
	public void on(EventEvent e) {
		if (!isEnabled()) return;
		events.add(e);
	}

	private static class AnalyticsBus extends Bus {
		/**
		 * ThreadEnforcer.ANY lets events be posted from any thread.
		 */
		private static final AnalyticsBus instance = new AnalyticsBus(ThreadEnforcer.ANY);
		private AnalyticsBus(ThreadEnforcer enforcer) {
			super(enforcer);
		}
		public static AnalyticsBus getInstance() {
			return instance;
		}
	}

	/**
	 * The private constructor means only classes nested in MeridianAnalytics can create or extend
	 * it.
	 */
	public static class AnalyticsEvent {
		private AnalyticsEvent() {
		}
	}

	/**
	 * Plain holder for one event's values; empty fields are left out when params are built.
	 */
	public static class EventEvent extends AnalyticsEvent {
		String eventName;
		String category;
		String action;
		String status;
		String parameterName;
		String parameterValue;

		private EventEvent() {
			super();
		}

		@Override
		public String toString() {
			return "EventEvent{" +
					"name='" + eventName + "'" +
					"category='" + category + '\'' +
					", action='" + action + '\'' +
					", status='" + status + '\'' +
					", parameter='" + parameterName + '\'' +
					", value='" + parameterValue + '\'' +
					'}';
		}
	}

	/**
	 * Each label is sent as the event_category value of events logged under that type.
	 */
	public enum Type {
		ENGAGEMENT("Engagement"),
		APPLICATION("Application"),
		MOBILEPRIMING("Mobile Priming"),
		DIRECTIONS("Directions"),
		LOCATIONSHARING("Location Sharing"),
		SEARCH("Search"),
		ANNOTATION("Annotation"),
		LOCATION("Location"),
		SCREENVIEW("Screen View"),
		TRIGGERS("Triggers"),
		SESSION("Session"),
		FAILEDREQUEST("Failed Request");

		private String label;

		Type(String label) {
			this.label = label;
		}

		public String getCategoryName() {
			return this.label;
		}
	}
}
