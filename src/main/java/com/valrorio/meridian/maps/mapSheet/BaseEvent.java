package com.valrorio.meridian.maps.mapSheet;

import r7.c_2;

/**
 * Base for events that post themselves.
 */
public abstract class BaseEvent {

    /**
     * Hands this instance, as its concrete subclass, to c_2.c().l.
     */
    public void post() {
        c_2.c().l(this);
    }

}
