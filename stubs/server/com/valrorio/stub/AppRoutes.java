package com.valrorio.stub;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

/**
 * The stub server's answers about one location (an app): GET /api/apps/{id}/config, its
 * configuration from stubs/data/apps.json joined with its name and position from locations.json.
 * No feature (SKU) is bought: "skus" is empty. A location with no entry in apps.json is unknown (404).
 */
class AppRoutes implements StubServer.Routes {

    @Override
    public boolean handle(StubServer server, HttpExchange exchange, String method, String path,
                          Map<String, String> query) throws IOException, JSONException {
        String[] parts = path.split("/");
        if (!"GET".equals(method) || parts.length != 5 || !path.startsWith("/api/apps/") || !"config".equals(parts[4])) {
            return false;
        }
        if (server.signedInUser(exchange) == null) {
            StubServer.send(exchange, 401, StubServer.error("unauthorized"));
            return true;
        }
        JSONObject app = config(server, parts[3]);
        if (app == null) {
            StubServer.send(exchange, 404, StubServer.error("unknown_app"));
        } else {
            StubServer.send(exchange, 200, app);
        }
        return true;
    }

    /** The configuration of the app, or null when there is none. */
    static JSONObject config(StubServer server, String appId) throws IOException, JSONException {
        JSONObject apps = new JSONObject(server.read("apps.json"));
        JSONObject locations = new JSONObject(server.read("locations.json"));
        if (!apps.has(appId)) {
            return null;
        }
        JSONObject app = new JSONObject(apps.getJSONObject(appId).toString());
        app.put("id", appId);
        for (int i = 0; i < locations.getJSONArray("locations").length(); i++) {
            JSONObject location = locations.getJSONArray("locations").getJSONObject(i);
            if (location.getString("id").equals(appId)) {
                app.put("name", location.getString("name"));
                app.put("lat", location.getDouble("lat")).put("lon", location.getDouble("lon"));
            }
        }
        app.put("skus", new org.json.JSONArray());
        return app;
    }
}
