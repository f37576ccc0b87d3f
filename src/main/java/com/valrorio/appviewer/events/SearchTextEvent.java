/*
 * Carries one query string, set only through create() and stored as given, whether empty or null.
 */
package com.valrorio.appviewer.events;

import com.valrorio.meridian.maps.mapSheet.BaseEvent;

/** The text typed in the locations search field; ShowLocationsActivity searches for it. */
public class SearchTextEvent extends BaseEvent {

    private String query;

    public static SearchTextEvent create(String query) {
        SearchTextEvent event = new SearchTextEvent();
        event.query = query;
        return event;
    }

    public String getQuery() {
        return query;
    }
}
