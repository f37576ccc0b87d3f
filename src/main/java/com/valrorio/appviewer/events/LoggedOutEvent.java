/*
 * A payload-free event; create() and getInstance() each return a new instance, not a shared one.
 */
package com.valrorio.appviewer.events;

import com.valrorio.meridian.maps.mapSheet.BaseEvent;

/** The user's session has ended (a refused token): screens sign out. */
public class LoggedOutEvent extends BaseEvent {

    public static LoggedOutEvent create() {
        return new LoggedOutEvent();
    }

    public static LoggedOutEvent getInstance() {
        return create();
    }
}
