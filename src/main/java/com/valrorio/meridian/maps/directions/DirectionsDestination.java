/*
 * Immutable, serializable destination built by one of three factories: a placemark key (map key
 * taken from its parent, point left at 0,0), a map point (no placemark key), or a friend's last
 * location turned into a map point. DirectionsRequest picks which query to send by checking
 * whether the placemark key is null.
 */
package com.valrorio.meridian.maps.directions;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.locationsharing.Friend;

import java.io.Serializable;

/**
 * Where directions lead: a placemark (the server knows where it is), or a point (x, y in map
 * units) on a map.
 */
public class DirectionsDestination implements Serializable {

    private final EditorKey mapKey;
    private final EditorKey placemarkKey;
    private final float x;
    private final float y;

    private DirectionsDestination(EditorKey mapKey, EditorKey placemarkKey, float x, float y) {
        this.mapKey = mapKey;
        this.placemarkKey = placemarkKey;
        this.x = x;
        this.y = y;
    }

    /** The placemark of that key; its parent is its map's key. */
    public static DirectionsDestination forPlacemarkKey(EditorKey placemarkKey) {
        // The coordinates are 0,0 here and are not used; when a placemark key is present,
        // DirectionsRequest sends only the key.
        return new DirectionsDestination(placemarkKey.getParent(), placemarkKey, 0, 0);
    }

    public static DirectionsDestination forMapPoint(EditorKey mapKey, float x, float y) {
        return new DirectionsDestination(mapKey, null, x, y);
    }

    /** The friend's last posted location. */
    public static DirectionsDestination forFriend(Friend friend) {
        // The friend must have a location, and its X and Y are unboxed to floats, so a null
        // coordinate throws NullPointerException.
        return forMapPoint(friend.getLocation().getMapKey(), friend.getLocation().getX().floatValue(),
                friend.getLocation().getY().floatValue());
    }

    public EditorKey getMapKey() {
        return mapKey;
    }

    /** The placemark's key, or null for a point. */
    public EditorKey getPlacemarkKey() {
        return placemarkKey;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
