package com.valrorio.meridian.maps.mapSheet;

import org.greenrobot.eventbus.EventBus;

/**
 * Base for events that post themselves.
 */
public abstract class BaseEvent {

    /**
     * Hands this instance, as its concrete subclass, to EventBus.getDefault().post.
     */
    public void post() {
        EventBus.getDefault().post(this);
    }

}
