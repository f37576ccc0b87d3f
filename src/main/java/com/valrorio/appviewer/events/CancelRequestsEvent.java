/*
 * Carries one flag, set by its factories: begin() yields true and end() yields false.
 */
package com.valrorio.appviewer.events;

import com.valrorio.meridian.maps.mapSheet.BaseEvent;

/**
 * Work in a screen begins (the progress bar shows) or ends or is cancelled (it hides).
 */
public class CancelRequestsEvent extends BaseEvent {

    private final boolean visible;

    private CancelRequestsEvent(boolean visible) {
        this.visible = visible;
    }

    /**
     * Same as end(): a fresh event with the flag false.
     */
    public static CancelRequestsEvent create() {
        return end();
    }

    public static CancelRequestsEvent begin() {
        return new CancelRequestsEvent(true);
    }

    public static CancelRequestsEvent end() {
        return new CancelRequestsEvent(false);
    }

    /**
     * True only for events built by begin().
     */
    public boolean isVisible() {
        return visible;
    }
}
