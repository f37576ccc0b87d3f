package com.valrorio.stub;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stub of the analytics service's collect call (GA4 Measurement Protocol), which the app's
 * analytics posts its queued events to when the server setting points it here:
 * POST /mp/collect?api_secret=&firebase_app_id= with a JSON body {app_instance_id, user_id,
 * user_properties, events[{name, params}]}. Each body is kept, in the order received, and answered
 * 204 with no body, as the service does. While taken down (setAvailable(false)) it answers every
 * call 503.
 */
public class AnalyticsRoutes implements StubServer.Routes {

    private static final List<JSONObject> received = new ArrayList<>();
    private static volatile boolean available = true;

    /** The bodies kept so far, oldest first. */
    public static List<JSONObject> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** Takes the service down, or brings it back. */
    public static void setAvailable(boolean up) {
        available = up;
    }

    @Override
    public boolean handle(StubServer server, HttpExchange exchange, String method, String path,
                          Map<String, String> query) throws IOException, JSONException {
        // Only POST /mp/collect is answered here. The service's validation endpoint,
        // /debug/mp/collect, which replies with validation messages, gets no answer from this
        // route.
        if (!"POST".equals(method) || !"/mp/collect".equals(path)) {
            return false;
        }
        if (!available) {
            StubServer.send(exchange, 503, StubServer.error("unavailable"));
            return true;
        }
        JSONObject body = new JSONObject(StubServer.readBody(exchange));
        synchronized (received) {
            received.add(body);
        }
        exchange.sendResponseHeaders(204, -1);
        exchange.close();
        return true;
    }
}
