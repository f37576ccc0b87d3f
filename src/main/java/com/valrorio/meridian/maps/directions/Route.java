/*
 * Parses one route of the directions reply into its ordered steps, passing the app key on to each
 * RouteStep. It is created only through the package-private fromJSON, which DirectionsResponse
 * calls.
 */
package com.valrorio.meridian.maps.directions;

import com.valrorio.meridian.editor.EditorKey;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A way from the source to the destination, as its steps in order. JSON: {"steps": [...]}.
 */
public class Route {

    private final List<RouteStep> steps;

    private Route(List<RouteStep> steps) {
        this.steps = steps;
    }

    static Route fromJSON(JSONObject json, EditorKey appKey) throws JSONException {
        // A missing "steps" array throws JSONException; the step order follows the JSON array.
        JSONArray array = json.getJSONArray("steps");
        List<RouteStep> steps = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            steps.add(RouteStep.fromJSON(array.getJSONObject(i), appKey));
        }
        return new Route(steps);
    }

    public List<RouteStep> getSteps() {
        return steps;
    }
}
