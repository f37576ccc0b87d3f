package com.valrorio.appviewer.events;

import com.valrorio.meridian.maps.mapSheet.BaseEvent;

/** The text typed in the locations search field; ShowLocationsActivity searches for it. */
public class SearchEvent2 extends BaseEvent {

    private String query;

    public static SearchEvent2 create(String query) {
        SearchEvent2 event = new SearchEvent2();
        event.query = query;
        return event;
    }

    public String getQuery() {
        return query;
    }
}
