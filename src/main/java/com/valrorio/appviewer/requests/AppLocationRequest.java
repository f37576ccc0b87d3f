/*
 * Fetches the current app configuration for an app key. The whole response is wrapped as an
 * AppConfig inside a LocationItem. The Builder gathers the key and the listeners, and build()
 * attaches both listeners to the new request. The key must be set before the request is sent,
 * because getPath reads its id.
 */
package com.valrorio.appviewer.requests;

import android.content.Context;
import android.net.Uri;

import com.valrorio.appviewer.app.AppConfig;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.requests.MeridianRequest;

import org.json.JSONException;
import org.json.JSONObject;

import model.LocationItem;

/** A location as the server has it now (GET /api/apps/{id}/config). */
public class AppLocationRequest extends MeridianRequest<LocationItem> {

    private final EditorKey appKey;

    private AppLocationRequest(EditorKey appKey) {
        this.appKey = appKey;
    }

    @Override
    protected String getPath() {
        // The id is escaped, so an id such as "a b" becomes "a%20b" in the path.
        return "/api/apps/" + Uri.encode(appKey.getId()) + "/config";
    }

    @Override
    protected LocationItem parse(JSONObject response) throws JSONException {
        // The whole response object becomes an AppConfig. Any JSONException that AppConfig throws
        // while reading it passes out of parse.
        return new LocationItem(new AppConfig(response));
    }

    public static class Builder {
        private EditorKey appKey;
        private Listener<LocationItem> listener;
        private ErrorListener errorListener;

        /** Requests go on the shared Meridian queue, so the context is not needed. */
        public Builder setContext(Context context) {
            return this;
        }

        public Builder setAppKey(EditorKey appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setListener(Listener<LocationItem> listener) {
            this.listener = listener;
            return this;
        }

        public Builder setErrorListener(ErrorListener errorListener) {
            this.errorListener = errorListener;
            return this;
        }

        public MeridianRequest<LocationItem> build() {
            // This chain depends on setListener and setErrorListener each returning the request.
            // That is why build() can return a MeridianRequest in one expression.
            return new AppLocationRequest(appKey).setListener(listener).setErrorListener(errorListener);
        }
    }
}
