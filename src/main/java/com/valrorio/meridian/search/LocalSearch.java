/*
 * Runs one server search for placemarks near a location. The Builder collects app, query, limit,
 * location and listener, and start sends a fresh LocalSearchRequest. Its single answer is parsed
 * into placemark and distance pairs and handed to onSearchComplete. Errors, including a result
 * without a distance, go to onSearchError. cancel reaches only the request of the latest start.
 */
package com.valrorio.meridian.search;

import android.net.Uri;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.editor.Placemark;
import com.valrorio.meridian.location.MeridianLocation;
import com.valrorio.meridian.requests.MeridianRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the placemarks of an app (location) that match a query and lie nearest to a location on
 * one of its maps, nearest first, at most limit of them. The server measures the distances:
 * GET /api/apps/{app}/search/local?q=&limit=&map_id=&x=&y= answers
 * {"results": [Placemark JSON plus "distance" in metres, ...]} in one page.
 */
public class LocalSearch {

    public interface LocalSearchListener {
        void onSearchComplete(LocalSearchResponse response);

        void onSearchError(Throwable error);
    }

    private final EditorKey appKey;
    private final String query;
    private final int limit;
    private final MeridianLocation location;
    private final LocalSearchListener listener;
    /**
     * Null until start runs. Each start replaces it without cancelling the earlier one, so only
     * the newest request can be cancelled.
     */
    private LocalSearchRequest request;

    private LocalSearch(Builder builder) {
        this.appKey = builder.appKey;
        this.query = builder.query;
        this.limit = builder.limit;
        this.location = builder.location;
        this.listener = builder.listener;
    }

    public void start() {
        request = new LocalSearchRequest();
        // Uses setListener, not setPageListener, so the base class delivers the first answer only
        // and ignores any next cursor. The listener is called without a null check, so build must
        // have been given one.
        request.setListener(response -> listener.onSearchComplete(response));
        request.setErrorListener(error -> listener.onSearchError(error));
        request.sendRequest();
    }

    public void cancel() {
        if (request != null) {
            request.cancel();
        }
    }

    /**
     * An inner class, so it reads the outer search's fields when the path is built rather than
     * copying them.
     */
    private class LocalSearchRequest extends MeridianRequest<LocalSearchResponse> {

        @Override
        protected String getPath() {
            // The map id comes from the location rather than from a separate setting. Query and
            // ids are percent-encoded, while limit, x and y are appended as Java writes numbers.
            return "/api/apps/" + Uri.encode(appKey.getId()) + "/search/local?q=" + Uri.encode(query)
                    + "&limit=" + limit + "&map_id=" + Uri.encode(location.getMapKey().getId())
                    + "&x=" + location.getX() + "&y=" + location.getY();
        }

        @Override
        protected LocalSearchResponse parse(JSONObject response) throws JSONException {
            JSONArray array = response.getJSONArray("results");
            List<LocalSearchResult> results = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                // A result missing distance makes getDouble throw. That fails the whole search
                // instead of dropping the one result.
                results.add(new LocalSearchResult(Placemark.fromJSON(json, appKey), json.getDouble("distance")));
            }
            return new LocalSearchResponse(results);
        }
    }

    public static class Builder {
        private EditorKey appKey;
        private String query;
        private int limit;
        private MeridianLocation location;
        private LocalSearchListener listener;

        public Builder setApp(EditorKey appKey) {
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

        public Builder setLocation(MeridianLocation location) {
            this.location = location;
            return this;
        }

        public Builder setListener(LocalSearchListener listener) {
            this.listener = listener;
            return this;
        }

        public LocalSearch build() {
            return new LocalSearch(this);
        }
    }
}
