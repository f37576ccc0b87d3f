/*
 * Immutable event holding a search query and a flag for the no-results-on-map message; it is built
 * only through the forQuery factories.
 */
package com.valrorio.meridian.maps;

import com.valrorio.meridian.maps.mapSheet.BaseEvent;

/**
 * Asks the search sheet to search. showNoResultsOnMap asks it to say so when no result lies on the
 * current map (used for facility searches).
 */
public class SearchEvent extends BaseEvent {

    private final String query;
    private final boolean showNoResultsOnMap;

    private SearchEvent(String query, boolean showNoResultsOnMap) {
        this.query = query;
        this.showNoResultsOnMap = showNoResultsOnMap;
    }

    /**
     * A plain query leaves the flag false, so no message is given about results off the current
     * map.
     */
    public static SearchEvent forQuery(String query) {
        return new SearchEvent(query, false);
    }

    public static SearchEvent forQuery(String query, boolean showNoResultsOnMap) {
        return new SearchEvent(query, showNoResultsOnMap);
    }

    public String getQuery() {
        return query;
    }

    public boolean showNoResultsOnMap() {
        return showNoResultsOnMap;
    }
}
