/*
 * Carries one message string, stored as given; nothing here checks it for null.
 */
package com.valrorio.appviewer.events;

import com.valrorio.meridian.maps.mapSheet.BaseEvent;

/** A message from a screen; the main screen shows it as its title. */
public class ErrorEvent extends BaseEvent {

    private final String title;

    private ErrorEvent(String title) {
        this.title = title;
    }

    public static ErrorEvent create(String title) {
        return new ErrorEvent(title);
    }

    public String getTitle() {
        return title;
    }
}
