/*
 * Collects an app key, a page ID and two listeners through chained setters. build() then fixes the
 * request path and returns a MeridianRequest whose response JSON becomes a Page. The setters must
 * run before build(): the path and the listeners are captured there, and later changes to the
 * builder do not reach a request already built.
 */
package com.valrorio.appviewer.data.requests;

import android.content.Context;
import android.net.Uri;

import com.valrorio.appviewer.models.Page;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.requests.MeridianRequest;

import org.json.JSONException;
import org.json.JSONObject;

/** Builds the request for one page of a location, with its slides: GET /api/apps/{app}/pages/{page}. */
public class PageRequestBuilder {

    private EditorKey appKey;
    private String pageId;
    private MeridianRequest.Listener<Page> listener;
    private MeridianRequest.ErrorListener errorListener;

    public PageRequestBuilder setAppKey(EditorKey appKey) {
        this.appKey = appKey;
        return this;
    }

    public PageRequestBuilder setPageId(String pageId) {
        this.pageId = pageId;
        return this;
    }

    /** Requests go on the shared Meridian queue, so the context is not needed. */
    public PageRequestBuilder setContext(Context context) {
        return this;
    }

    public PageRequestBuilder setListener(MeridianRequest.Listener<Page> listener) {
        this.listener = listener;
        return this;
    }

    public PageRequestBuilder setErrorListener(MeridianRequest.ErrorListener errorListener) {
        this.errorListener = errorListener;
        return this;
    }

    public MeridianRequest<Page> build() {
        // Each ID is percent-encoded so it stays one path segment; for app "a b" and page "c/d"
        // the path is /api/apps/a%20b/pages/c%2Fd. appKey must be set first, or getId() throws a
        // NullPointerException.
        final String path = "/api/apps/" + Uri.encode(appKey.getId()) + "/pages/" + Uri.encode(String.valueOf(pageId));
        return new MeridianRequest<Page>() {
            @Override
            protected String getPath() {
                return path;
            }

            @Override
            protected Page parse(JSONObject response) throws JSONException {
                // The whole response object goes to Page, and a JSONException it throws propagates
                // out of parse to MeridianRequest.
                return new Page(response);
            }
        }.setListener(listener).setErrorListener(errorListener);
    }
}
