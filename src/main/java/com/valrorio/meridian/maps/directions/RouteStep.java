/*
 * Immutable step parsed leniently from JSON: missing instructions or icon become null and a
 * missing distance becomes 0. A null or absent map_id leaves the map key null; otherwise the id
 * becomes a key under the app key.
 */
package com.valrorio.meridian.maps.directions;

import com.valrorio.meridian.editor.EditorKey;

import org.json.JSONObject;

/**
 * One step of a route: what to do ("Turn Left"), its arrow icon ("DirectionArrowLeft",
 * "DirectionArrowStraight", "DirectionsArrived"...; may be null), the metres from its start to its
 * end, and the map it is on.
 * JSON: {"instructions", "icon", "distance", "map_id"}.
 */
public class RouteStep {

    private final String instructions;
    private final String icon;
    private final float distance;
    private final EditorKey mapKey;

    private RouteStep(String instructions, String icon, float distance, EditorKey mapKey) {
        this.instructions = instructions;
        this.icon = icon;
        this.distance = distance;
        this.mapKey = mapKey;
    }

    static RouteStep fromJSON(JSONObject json, EditorKey appKey) {
        return new RouteStep(json.optString("instructions", null), json.optString("icon", null),
                (float) json.optDouble("distance", 0),
                json.isNull("map_id") ? null : new EditorKey(json.optString("map_id"), appKey));
    }

    public String getInstructions() {
        return instructions;
    }

    public String getIcon() {
        return icon;
    }

    /** The metres left until the step's end; the stand-in map does not follow the user, so the step's length. */
    public float getUpdatingDistance() {
        return distance;
    }

    public EditorKey getMapKey() {
        return mapKey;
    }
}
