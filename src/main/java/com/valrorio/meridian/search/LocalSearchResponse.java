/*
 * Holds the list a LocalSearch parsed, in the server's order, and returns that same list rather
 * than a copy.
 */
package com.valrorio.meridian.search;

import java.util.List;

/**
 * The placemarks a LocalSearch found, nearest first.
 */
public class LocalSearchResponse {

    private final List<LocalSearchResult> results;

    LocalSearchResponse(List<LocalSearchResult> results) {
        this.results = results;
    }

    public List<LocalSearchResult> getResults() {
        return results;
    }
}
