/*
 * Builds a paged search call from a Builder. The app key, query and limit go into the GET path,
 * and each page is parsed into a SearchResponse. build wires the page and error listeners, so the
 * base class hands over pages until no next cursor is left.
 */
package com.valrorio.meridian.requests;

import android.net.Uri;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.search.SearchResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Searches an app's (location's) maps, placemarks, asset tags and tag labels with the server's
 * query syntax ("cafe AND (kind:placemark OR kind:beacontag)"):
 * GET /api/apps/{app}/search?q=&limit= answers pages of {"results": [...], "next": path or null},
 * each handed to the page listener as a SearchResponse.
 */
public class SearchRequest extends MeridianRequest<SearchResponse> {

    private final EditorKey appKey;
    private final String query;
    private final int limit;

    private SearchRequest(Builder builder) {
        this.appKey = builder.appKey;
        this.query = builder.query;
        this.limit = builder.limit;
    }

    @Override
    protected String getPath() {
        // The query is percent-encoded, so the space and colon in "cafe kind:placemark" travel as
        // %20 and %3A. A limit that was never set is sent as 0.
        return "/api/apps/" + Uri.encode(appKey.getId()) + "/search?q=" + Uri.encode(query) + "&limit=" + limit;
    }

    @Override
    protected SearchResponse parse(JSONObject response) throws JSONException {
        // The app key lets each hit that has a map id carry a map key under that app.
        return SearchResponse.fromJSON(response, appKey);
    }

    public static class Builder {
        private EditorKey appKey;
        private String query;
        private int limit;
        private PageListener<SearchResponse> listener;
        private ErrorListener errorListener;

        public Builder setAppKey(EditorKey appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setQuery(String query) {
            this.query = query;
            return this;
        }

        public Builder setLimit(int limit) {
            this.limit = limit;
            return this;
        }

        public Builder setListener(PageListener<SearchResponse> listener) {
            this.listener = listener;
            return this;
        }

        public Builder setErrorListener(ErrorListener errorListener) {
            this.errorListener = errorListener;
            return this;
        }

        /**
         * build always uses setPageListener, so results come page by page followed by onComplete,
         * never through the single-answer Listener.
         */
        public SearchRequest build() {
            SearchRequest request = new SearchRequest(this);
            request.setPageListener(listener);
            request.setErrorListener(errorListener);
            return request;
        }
    }
}
