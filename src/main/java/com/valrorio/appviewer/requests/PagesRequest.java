/*
 * Fetches several pages of the current app by id in one call, and turns each entry of "results"
 * into a Page. Requests made with a session carry an "Authorization: Token <session token>"
 * header. The Builder copies the session, the id array and the listeners into a new request.
 */
package com.valrorio.appviewer.requests;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.valrorio.appviewer.MeridianApplication;
import com.valrorio.appviewer.models.Page;
import com.valrorio.appviewer.user.MeridianUserSession;
import com.valrorio.meridian.requests.MeridianRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Loads pages of the current location by id, as the session's user:
 * GET /api/apps/{app}/pages?ids=a,b answers {"results": [Page JSON, ...]}.
 */
public class PagesRequest extends MeridianRequest<List<Page>> {

    private final MeridianUserSession session;
    private final String[] pageIds;

    private PagesRequest(MeridianUserSession session, String[] pageIds) {
        this.session = session;
        this.pageIds = pageIds;
    }

    @Override
    protected String getPath() {
        // The ids are joined before they are escaped, so the commas are escaped too. For example,
        // ["a","b"] becomes "ids=a%2Cb". The array is read when the path is built, not when the
        // request is built.
        return "/api/apps/" + Uri.encode(MeridianApplication.getAppId()) + "/pages?ids=" + Uri.encode(TextUtils.join(",", pageIds));
    }

    @Override
    protected Map<String, String> getHeaders() {
        // Without a session, null is returned and no Authorization header is added.
        return session != null ? Collections.singletonMap("Authorization", "Token " + session.getSessionToken()) : null;
    }

    @Override
    protected List<Page> parse(JSONObject response) throws JSONException {
        // A response without "results" throws. Any entry that Page cannot parse, such as one
        // without an id, makes the whole parse fail.
        JSONArray array = response.getJSONArray("results");
        List<Page> pages = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            pages.add(new Page(array.getJSONObject(i)));
        }
        return pages;
    }

    public static class Builder {
        private MeridianUserSession session;
        private String[] pageIds;
        private Listener<List<Page>> listener;
        private ErrorListener errorListener;

        public Builder setSession(MeridianUserSession session) {
            this.session = session;
            return this;
        }

        public Builder setPageIds(String[] pageIds) {
            this.pageIds = pageIds;
            return this;
        }

        /** Not needed: the call goes on the map library's request queue. */
        public Builder setContext(Context context) {
            return this;
        }

        public Builder setListener(Listener<List<Page>> listener) {
            this.listener = listener;
            return this;
        }

        public Builder setErrorListener(ErrorListener errorListener) {
            this.errorListener = errorListener;
            return this;
        }

        public PagesRequest build() {
            // The builder's current session and id array are handed to the request at this point.
            PagesRequest request = new PagesRequest(session, pageIds);
            request.setListener(listener);
            request.setErrorListener(errorListener);
            return request;
        }
    }
}
