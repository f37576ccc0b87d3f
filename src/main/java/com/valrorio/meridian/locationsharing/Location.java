/*
 * An immutable record of a friend's posted point, built from the location object nested in a
 * friend's JSON.
 */
package com.valrorio.meridian.locationsharing;

import com.valrorio.meridian.editor.EditorKey;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.Date;

/** A friend's last posted location: a point (map units) on a map, and when it was posted. */
public class Location implements Serializable {

    private final EditorKey mapKey;
    /**
     * Boxed Double, so that getX and getY can return it as a Number.
     */
    private final Double x;
    private final Double y;
    private final Date timestamp;

    public Location(EditorKey mapKey, Double x, Double y, Date timestamp) {
        this.mapKey = mapKey;
        this.x = x;
        this.y = y;
        this.timestamp = timestamp;
    }

    /** From {"map", "app", "x", "y", "timestamp" (milliseconds)}; null for null. */
    static Location fromJSON(JSONObject json) {
        if (json == null) {
            return null;
        }
        // optDouble gives NaN for an absent x or y, and optLong gives 0, the epoch, for an absent
        // timestamp, so a partial object still yields a Location.
        return new Location(EditorKey.forMap(json.optString("map"), json.optString("app")),
                json.optDouble("x"), json.optDouble("y"), new Date(json.optLong("timestamp")));
    }

    /** The map; its parent is the location (app) key. */
    public EditorKey getMapKey() {
        return mapKey;
    }

    public Number getX() {
        return x;
    }

    public Number getY() {
        return y;
    }

    public Date getTimestamp() {
        return timestamp;
    }
}
