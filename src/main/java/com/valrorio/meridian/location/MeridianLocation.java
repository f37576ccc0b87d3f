/*
 * An immutable fix placed on a map: the map key, the coordinates in map units and the time it was
 * taken.
 */
package com.valrorio.meridian.location;

import com.valrorio.meridian.editor.EditorKey;

/**
 * Where the device was: a point (x, y in map units) on a map, and when it was found there.
 */
public class MeridianLocation {

    private final EditorKey mapKey;
    private final float x;
    private final float y;
    private final long timestamp;

    /** The timestamp is in milliseconds since the epoch. */
    public MeridianLocation(EditorKey mapKey, float x, float y, long timestamp) {
        this.mapKey = mapKey;
        this.x = x;
        this.y = y;
        this.timestamp = timestamp;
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

    /**
     * Measured against the current clock on each call, so it grows over time: a fix taken 2000 ms
     * ago gives 2000, and a timestamp in the future gives a negative age.
     */
    public long getAgeMillis() {
        return System.currentTimeMillis() - timestamp;
    }
}
