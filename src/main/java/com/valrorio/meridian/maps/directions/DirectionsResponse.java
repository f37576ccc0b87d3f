/*
 * Parses a directions reply into an ordered list of Route objects. The app key is passed down so
 * that each step's map id becomes a key under that app.
 */
package com.valrorio.meridian.maps.directions;

import com.valrorio.meridian.editor.EditorKey;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The routes the server found, best first. JSON: {"routes": [Route JSON, ...]}.
 */
public class DirectionsResponse {

    private final List<Route> routes;

    private DirectionsResponse(List<Route> routes) {
        this.routes = routes;
    }

    public static DirectionsResponse fromJSON(JSONObject json, EditorKey appKey) throws JSONException {
        // A missing "routes" array throws JSONException; an empty one gives an empty list, and the
        // server's order is kept.
        JSONArray array = json.getJSONArray("routes");
        List<Route> routes = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            routes.add(Route.fromJSON(array.getJSONObject(i), appKey));
        }
        return new DirectionsResponse(routes);
    }

    public List<Route> getRoutes() {
        return routes;
    }
}
