/*
 * Builds a chain of immutable keys in which each key holds its parent, so a placemark key carries
 * its map and app ids with it. Equality, hashing and the text form all follow the whole chain.
 */
package com.valrorio.meridian.editor;

import java.io.Serializable;
import java.util.Objects;

/**
 * Identifies an object of the editor: an app (location), a map inside an app, or a placemark on a
 * map. The parent of a map key is its app key, and the parent of a placemark key its map key.
 */
public class EditorKey implements Serializable {

    private final String id;
    private final EditorKey parent;

    public EditorKey(String id, EditorKey parent) {
        this.id = id;
        this.parent = parent;
    }

    public static EditorKey forApp(String appId) {
        return new EditorKey(appId, null);
    }

    public static EditorKey forMap(String mapId, String appId) {
        return new EditorKey(mapId, forApp(appId));
    }

    public static EditorKey forPlacemark(String placemarkId, String mapId, String appId) {
        return new EditorKey(placemarkId, forMap(mapId, appId));
    }

    public String getId() {
        return id;
    }

    public EditorKey getParent() {
        return parent;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof EditorKey)) {
            return false;
        }
        EditorKey other = (EditorKey) o;
        // Parents are compared recursively, so two map keys with the same map id are equal only
        // under equal app keys; null ids and null parents match each other.
        return Objects.equals(id, other.id) && Objects.equals(parent, other.parent);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, parent);
    }

    @Override
    public String toString() {
        // Prints the chain from the root down: forPlacemark("p1", "m1", "a1") gives "a1/m1/p1",
        // and a null id prints as null.
        return parent == null ? String.valueOf(id) : parent + "/" + id;
    }
}
