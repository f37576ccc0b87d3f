package com.valrorio.appviewer.events;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.maps.mapSheet.BaseEvent;

/** Records the map shown (its key), or clears it with null. */
public class LogoutRequest extends BaseEvent {

    private final EditorKey mapKey;

    private LogoutRequest(EditorKey mapKey) {
        this.mapKey = mapKey;
    }

    public static LogoutRequest create(EditorKey mapKey) {
        return new LogoutRequest(mapKey);
    }

    public void execute() {
        post();
    }

    public EditorKey getMapKey() {
        return mapKey;
    }
}
