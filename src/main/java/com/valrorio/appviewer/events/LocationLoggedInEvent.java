/*
 * A payload-free event; create() returns a fresh instance on each call.
 */
package com.valrorio.appviewer.events;

import com.valrorio.meridian.maps.mapSheet.BaseEvent;

/** A location-sharing user has signed in: the drawer and the friends screen rebuild. */
public class LocationLoggedInEvent extends BaseEvent {

    public static LocationLoggedInEvent create() {
        return new LocationLoggedInEvent();
    }
}
