/*
 * Immutable event holding the key of the map now shown, so that the sheets can update for that
 * map.
 */
package com.valrorio.meridian.maps.mapSheet;

import com.valrorio.meridian.editor.EditorKey;

/**
 * Tells the sheets that the map screen now shows another map.
 */
public class MapChangedEvent extends BaseEvent {

    private final EditorKey mapKey;

    public MapChangedEvent(EditorKey mapKey) {
        this.mapKey = mapKey;
    }

    public EditorKey getMapKey() {
        return mapKey;
    }
}
