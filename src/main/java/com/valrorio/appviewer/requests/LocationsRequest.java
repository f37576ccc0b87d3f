/*
 * Pages through the user's locations. parse and the builder's listeners share two pieces of state
 * on the request: fetched and lastCreatedAt. parse updates the cursor for every location it reads.
 * In fetchAll mode the page listener appends each page to fetched and reports once at completion.
 * Otherwise, each answer goes straight to the response listener with the current cursor.
 * sendRequest clears both before it sends, so a resent request starts fresh.
 */
package com.valrorio.appviewer.requests;

import android.content.Context;
import android.net.Uri;

import com.valrorio.meridian.requests.MeridianRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import model.LocationEntry;
import model.LocationOrganization;

/**
 * The locations the signed-in user can open, oldest first, optionally only those whose name
 * matches a query. One page holds up to the limit; with fetchAll() every page is fetched and the
 * listener hears the whole list once. lastCreatedAt is the created_at of the last location
 * received, the cursor the server pages by.
 */
public class LocationsRequest extends MeridianRequest<List<LocationEntry>> {

    /**
     * Gets the locations together with the cursor, so a caller can ask for the next page starting
     * after the last location received.
     */
    public interface LocationsResponseListener {
        void onResponse(List<LocationEntry> locations, String lastCreatedAt);
    }

    private final String query;
    private final int limit;
    /**
     * Only the fetchAll page listener fills this list. It collects every page received since the
     * last sendRequest.
     */
    private final List<LocationEntry> fetched = new ArrayList<>();
    private String lastCreatedAt;

    private LocationsRequest(String query, int limit) {
        this.query = query;
        this.limit = limit;
    }

    @Override
    protected String getPath() {
        // Example: limit 20 and query "north hall" give "/api/locations?limit=20&q=north%20hall".
        // A null or empty query adds no q parameter.
        String path = "/api/locations?limit=" + limit;
        if (query != null && !query.isEmpty()) {
            path += "&q=" + Uri.encode(query);
        }
        return path;
    }

    @Override
    protected List<LocationEntry> parse(JSONObject response) throws JSONException {
        JSONArray results = response.getJSONArray("results");
        List<LocationEntry> locations = new ArrayList<>();
        for (int i = 0; i < results.length(); i++) {
            JSONObject location = results.getJSONObject(i);
            JSONObject organization = location.optJSONObject("organization");
            // Coordinates are set only when both lat and lon are present. Otherwise they stay
            // null.
            double[] coordinates = location.has("lat") && location.has("lon")
                    ? new double[]{location.getDouble("lat"), location.getDouble("lon")} : null;
            // id and name are required for both the location and its organization, or getString
            // throws. A location without an organization object gets a null organization.
            locations.add(new LocationEntry(location.getString("id"), location.getString("name"),
                    organization == null ? null
                            : new LocationOrganization(organization.getString("id"), organization.getString("name")),
                    coordinates));
            // The fallback keeps the previous cursor when a location has no created_at. After a
            // page it holds the created_at of the last location that had one.
            lastCreatedAt = location.optString("created_at", lastCreatedAt);
        }
        return locations;
    }

    /** Starts again from the first page; a resent request hears only the new answer. */
    @Override
    public void sendRequest() {
        // Both are reset before sending. Otherwise a resent fetchAll request would merge its pages
        // with the previous run and report an old cursor.
        fetched.clear();
        lastCreatedAt = null;
        super.sendRequest();
    }

    public static class LocationsRequestBuilder {
        private String query;
        private int limit = 20;
        private boolean fetchAll;
        private LocationsResponseListener responseListener;
        private ErrorListener errorListener;

        public LocationsRequestBuilder setQuery(String query) {
            this.query = query;
            return this;
        }

        public LocationsRequestBuilder setLimit(int limit) {
            this.limit = limit;
            return this;
        }

        /** Follows every page and answers once with all of them. */
        public LocationsRequestBuilder fetchAll() {
            this.fetchAll = true;
            return this;
        }

        /** Requests go on the shared Meridian queue, so the context is not needed. */
        public LocationsRequestBuilder setContext(Context context) {
            return this;
        }

        public LocationsRequestBuilder setResponseListener(LocationsResponseListener responseListener) {
            this.responseListener = responseListener;
            return this;
        }

        public LocationsRequestBuilder setErrorListener(ErrorListener errorListener) {
            this.errorListener = errorListener;
            return this;
        }

        public LocationsRequest build() {
            final LocationsRequest request = new LocationsRequest(query, limit);
            if (fetchAll) {
                // onComplete hands the listener a copy of fetched. A later sendRequest that clears
                // fetched therefore does not empty a list the caller still holds.
                request.setPageListener(new PageListener<List<LocationEntry>>() {
                    @Override
                    public void onResponse(List<LocationEntry> page) {
                        request.fetched.addAll(page);
                    }

                    @Override
                    public void onComplete() {
                        responseListener.onResponse(new ArrayList<>(request.fetched), request.lastCreatedAt);
                    }
                });
            } else {
                // In single-page mode the cursor passed on is whatever parse last stored in
                // lastCreatedAt.
                request.setListener(page -> responseListener.onResponse(page, request.lastCreatedAt));
            }
            request.setErrorListener(errorListener);
            return request;
        }
    }
}
