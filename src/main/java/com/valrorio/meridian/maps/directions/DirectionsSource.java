/*
 * Immutable starting point for DirectionsRequest. It is created only from a MeridianLocation, by
 * copying its map key and x, y at the time of the call, so a later location needs a new source.
 */
package com.valrorio.meridian.maps.directions;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.location.MeridianLocation;

/**
 * Where directions start: a point (x, y in map units) on a map, such as the device's location.
 */
public class DirectionsSource {

    private final EditorKey mapKey;
    private final float x;
    private final float y;

    private DirectionsSource(EditorKey mapKey, float x, float y) {
        this.mapKey = mapKey;
        this.x = x;
        this.y = y;
    }

    public static DirectionsSource forLocation(MeridianLocation location) {
        return new DirectionsSource(location.getMapKey(), location.getX(), location.getY());
    }

    public EditorKey getMapKey() {
        return mapKey;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
