/*
 * Maps app happenings onto analytics events: each log method fixes the category and decides which
 * slot, action or named parameter, the caller's values fill, then passes them to
 * MeridianAnalytics.event, which queues them. The directions, lifecycle and trigger loggers also
 * time a session between a start and an end event held in static fields, and on the end event log
 * an extra session event carrying the elapsed whole minutes. postGA4AnalyticsRequest is the
 * sending side: MeridianAnalytics hands it a built batch body, and it posts that body through the
 * shared Volley queue and trims the queue on success.
 */
package com.valrorio.meridian.internal.analytics;

import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.util.Strings;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.NetworkResponse;

import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

public class AnalyticsEventUtils {

    /**
     * Start times in epoch milliseconds for the three timed sessions; each stays null until its
     * start event, so an end event seen first logs no session event.
     */
    private static Long directionsStartTime, appStartTime, triggersStartTime;

    /**
     * Skips null or empty names and passes empty strings as the parameter pair, which the batch
     * builder drops because it keeps a parameter only when both name and value are non-empty.
     */
    public static void logCustomEvent(String eventName, String category) {
        if (!Strings.isNullOrEmpty(eventName)) {
            logCustomEvent(eventName, category, "", "");
        }
    }

    /**
     * The category is taken as given, so it need not be one of the Type labels.
     */
    public static void logCustomEvent(String eventName,
                                      String category,
                                      String parameterName,
                                      String parameterValue) {
        if (!Strings.isNullOrEmpty(eventName)) {
            MeridianAnalytics.event(eventName, category, parameterName, parameterValue);
        }
    }

    /**
     * Puts the action and the named parameter under the Annotation category, leaving status null.
     */
    public static void logAnnotationTappedUserEngagementEvent(String eventName,
                                                              String action,
                                                              String parameterName,
                                                              String parameterValue) {
        MeridianAnalytics.event(eventName,
                MeridianAnalytics.Type.ANNOTATION.getCategoryName(),
                action,
                null,
                parameterName,
                parameterValue);
    }

    /**
     * The exact, case-sensitive actions Directions Start and Directions End bracket a session; the
     * end logs direction_session_ended before the directions event itself is queued.
     */
    public static void logDirectionsEvent(String eventName, String action) {
        if (!Strings.isNullOrEmpty(action) && action.equals("Directions Start")) {
            directionsStartTime = System.currentTimeMillis();
        }
        if (!Strings.isNullOrEmpty(action) && action.equals("Directions End") && directionsStartTime != null) {
            // Integer division truncates to whole minutes: a session of 150000 ms gives 150000 /
            // 60000 = 2.
            Long timer = (System.currentTimeMillis() - directionsStartTime) / 60000;
            logSessionEvent("direction_session_ended", "direction_session_time", Long.toString(timer));
        }
        MeridianAnalytics.event(eventName, MeridianAnalytics.Type.DIRECTIONS.getCategoryName(), action);
    }

    /**
     * app_opened starts and app_backgrounded ends the total session, timed as in
     * logDirectionsEvent but keyed on the event name instead of the action.
     */
    public static void logLifeCycleEvent(String eventName,
                                         String action,
                                         String parameterName,
                                         String parameterValue) {
        if (!Strings.isNullOrEmpty(eventName) && eventName.equals("app_opened")) {
            appStartTime = System.currentTimeMillis();
        }
        if (!Strings.isNullOrEmpty(eventName) && eventName.equals("app_backgrounded") && appStartTime != null) {
            Long timer = (System.currentTimeMillis() - appStartTime) / 60000;
            logSessionEvent("total_session_ended", "total_session_time", Long.toString(timer));
        }
        MeridianAnalytics.event(eventName,
                MeridianAnalytics.Type.APPLICATION.getCategoryName(),
                action,
                null,
                parameterName,
                parameterValue);
    }

    public static void logLocationSharingEvent(String eventName) {
        MeridianAnalytics.event(eventName,
                MeridianAnalytics.Type.LOCATIONSHARING.getCategoryName());
    }

    /**
     * The value is sent under the fixed map_id parameter with the caller's category.
     */
    public static void logMapEvent(String eventName, String category, String parameterValue) {
        MeridianAnalytics.event(eventName, category, "map_id", parameterValue);
    }

    /**
     * The three-argument event treats its third value as the action, so the action lands in
     * event_action.
     */
    public static void logMobilePrimingEvent(String eventName, String action) {
        MeridianAnalytics.event(eventName,
                MeridianAnalytics.Type.MOBILEPRIMING.getCategoryName(),
                action);
    }

    public static void logScreenEvent(String eventName,
                                      String parameterName,
                                      String parameterValue) {
        MeridianAnalytics.event(eventName,
                MeridianAnalytics.Type.SCREENVIEW.getCategoryName(),
                parameterName,
                parameterValue);
    }

    /**
     * The value goes under the fixed search_term parameter.
     */
    public static void logSearchEvent(String eventName, String parameterValue) {
        MeridianAnalytics.event(eventName,
                MeridianAnalytics.Type.SEARCH.getCategoryName(),
                "search_term",
                parameterValue);
    }

    public static void logSessionEvent(String eventName,
                                       String parameterName,
                                       String parameterValue) {
        MeridianAnalytics.event(eventName,
                MeridianAnalytics.Type.SESSION.getCategoryName(),
                parameterName,
                parameterValue);
    }

    /**
     * The value fills the action slot, since the three-argument event treats its third argument as
     * the action.
     */
    public static void logTabBarPressedUserEngagementEvent(String eventName, String parameterValue) {
        MeridianAnalytics.event(eventName,
                MeridianAnalytics.Type.ENGAGEMENT.getCategoryName(),
                parameterValue);
    }

    /**
     * trigger_start and trigger_end bracket a trigger session in the same way, keyed on the event
     * name; both are also queued as Triggers events.
     */
    public static void logTriggersEvent(String eventName) {
        if (!Strings.isNullOrEmpty(eventName) && eventName.equals("trigger_start")) {
            triggersStartTime = System.currentTimeMillis();
        }
        if (!Strings.isNullOrEmpty(eventName) && eventName.equals("trigger_end") && triggersStartTime != null) {
            Long timer = (System.currentTimeMillis() - triggersStartTime) / 60000;
            logSessionEvent("trigger_session_ended", "trigger_session_time", Long.toString(timer));
        }
        MeridianAnalytics.event(eventName, MeridianAnalytics.Type.TRIGGERS.getCategoryName());
    }

    public static void logUserEngagementEvent(String eventName, String parameterValue) {
        MeridianAnalytics.event(eventName,
                MeridianAnalytics.Type.ENGAGEMENT.getCategoryName(),
                parameterValue);
    }

    /**
     * Posts the whole queued batch. Only a successful response removes its events from the queue.
     */
    public static void postGA4AnalyticsRequest(JSONObject requestBody) {
        // getCollectUrl returns the given address unchanged unless a redirect base was set. Volley
        // sends the body as a JSON POST because a body is supplied.
        JsonObjectRequest request = new JsonObjectRequest(MeridianAnalytics.getCollectUrl("https://www.google-analytics.com/mp/collect?api_secret=YOUR_API_SECRET&firebase_app_id=YOUR_FIREBASE_APP_ID"),
                requestBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        clearEvents(response);
                    }

                    void clearEvents(JSONObject response) {
                        // Drops the events this body held, the oldest of the queue; events added
                        // after it was built stay for the next flush.
                        MeridianAnalytics.events.subList(0, requestBody.optJSONArray("events").length()).clear();
                    }
                }, new Response.ErrorListener() {
            // An error leaves the queue untouched, so the same events go out again with the next
            // flush.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                try {
                    // Decodes with the charset from the Content-Type header, falling back to
                    // utf-8.
                    String jsonString =
                            new String(response.data,
                                    HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                    JSONObject jsonBody;
                    if (Strings.isNullOrEmpty(jsonString)) {
                        jsonBody = new JSONObject();
                    } else {
                        jsonBody = new JSONObject(jsonString);
                    }
                    return Response.success(jsonBody, HttpHeaderParser.parseCacheHeaders(response));

                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                } catch (JSONException je) {
                    return Response.error(new ParseError(je));
                }
            }
        };

        // The queue sends asynchronously; this returns at once.
        Meridian.getShared().getRequestQueue().add(request);
    }
}
