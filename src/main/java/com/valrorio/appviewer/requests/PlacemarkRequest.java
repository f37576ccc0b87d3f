/*
 * Fetches one placemark and wraps it as a WhitelabelPlacemark. The app key plays two roles. Its id
 * fills the path, and it sits at the top of the key chain the placemark builds for itself. The
 * Builder calls this key the parent key and passes it through unchanged.
 */
package com.valrorio.appviewer.requests;

import android.content.Context;
import android.net.Uri;

import com.valrorio.appviewer.models.WhitelabelPlacemark;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.requests.MeridianRequest;

import org.json.JSONObject;

/**
 * Loads one placemark with what its sheet shows: GET /api/apps/{app}/placemarks/{id}, where the
 * parent key is the app's.
 */
public class PlacemarkRequest extends MeridianRequest<WhitelabelPlacemark> {

    private final EditorKey appKey;
    private final String placemarkId;

    private PlacemarkRequest(EditorKey appKey, String placemarkId) {
        this.appKey = appKey;
        this.placemarkId = placemarkId;
    }

    @Override
    protected String getPath() {
        // Both ids are escaped, so "a/b" becomes "a%2Fb" and stays a single path segment.
        return "/api/apps/" + Uri.encode(appKey.getId()) + "/placemarks/" + Uri.encode(placemarkId);
    }

    @Override
    protected WhitelabelPlacemark parse(JSONObject response) {
        // The same appKey is passed on, so the placemark's key nests under its map and then under
        // this app.
        return new WhitelabelPlacemark(response, appKey);
    }

    public static class Builder {
        private EditorKey parentKey;
        private String placemarkId;
        private Listener<WhitelabelPlacemark> listener;
        private ErrorListener errorListener;

        public Builder setParentKey(EditorKey parentKey) {
            this.parentKey = parentKey;
            return this;
        }

        public Builder setPlacemarkId(String placemarkId) {
            this.placemarkId = placemarkId;
            return this;
        }

        /** Not needed: the call goes on the map library's request queue. */
        public Builder setContext(Context context) {
            return this;
        }

        public Builder setListener(Listener<WhitelabelPlacemark> listener) {
            this.listener = listener;
            return this;
        }

        public Builder setErrorListener(ErrorListener errorListener) {
            this.errorListener = errorListener;
            return this;
        }

        public PlacemarkRequest build() {
            // Whatever was given to setParentKey becomes the app key here. It must be the app's
            // key, because its id goes into the path.
            PlacemarkRequest request = new PlacemarkRequest(parentKey, placemarkId);
            request.setListener(listener);
            request.setErrorListener(errorListener);
            return request;
        }
    }
}
