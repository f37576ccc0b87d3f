/*
 * Wraps an optional map key and posts itself through BaseEvent.
 */
package com.valrorio.appviewer.events;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.maps.mapSheet.BaseEvent;

/** Records the map shown (its key), or clears it with null. */
public class ChangeMapEvent extends BaseEvent {

    private final EditorKey mapKey;

    private ChangeMapEvent(EditorKey mapKey) {
        this.mapKey = mapKey;
    }

    public static ChangeMapEvent create(EditorKey mapKey) {
        return new ChangeMapEvent(mapKey);
    }

    /**
     * Only posts the event; the map key is left for whoever receives it.
     */
    public void execute() {
        post();
    }

    public EditorKey getMapKey() {
        return mapKey;
    }
}
