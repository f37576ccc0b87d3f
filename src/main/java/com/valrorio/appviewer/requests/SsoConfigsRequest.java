/*
 * Looks up the single sign-on configurations for an email by passing the whole email as a query
 * value. Each entry of "results" is turned into an SsoConfig through SsoConfig.fromJson. The
 * Builder attaches a page listener, not a single-answer listener, so results arrive page by page.
 */
package com.valrorio.appviewer.requests;

import android.net.Uri;

import com.valrorio.meridian.requests.MeridianRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import sso.SsoConfig;

/**
 * Looks up the single sign-on configurations of an email's domain. Each page of the answer is a
 * List of SsoConfig; a domain without single sign-on gives an empty list.
 */
public class SsoConfigsRequest extends MeridianRequest<List<SsoConfig>> {

    private final String email;

    private SsoConfigsRequest(String email) {
        this.email = email;
    }

    @Override
    protected String getPath() {
        return "/api/sso/configs?email=" + Uri.encode(email);
    }

    @Override
    protected List<SsoConfig> parse(JSONObject response) throws JSONException {
        // A response without "results" throws. An empty array gives the empty list that stands for
        // a domain without single sign-on.
        JSONArray results = response.getJSONArray("results");
        List<SsoConfig> configs = new ArrayList<>();
        for (int i = 0; i < results.length(); i++) {
            configs.add(SsoConfig.fromJson(results.getJSONObject(i)));
        }
        return configs;
    }

    public static class SsoConfigsRequestBuilder {
        private String email;
        private PageListener<List<SsoConfig>> pageListener;
        private ErrorListener errorListener;

        public SsoConfigsRequestBuilder setEmail(String email) {
            this.email = email;
            return this;
        }

        public SsoConfigsRequestBuilder setPageListener(PageListener<List<SsoConfig>> pageListener) {
            this.pageListener = pageListener;
            return this;
        }

        public SsoConfigsRequestBuilder setErrorListener(ErrorListener errorListener) {
            this.errorListener = errorListener;
            return this;
        }

        public SsoConfigsRequest build() {
            SsoConfigsRequest request = new SsoConfigsRequest(email);
            // Only a page listener is set. Callers hear results through its page callbacks.
            request.setPageListener(pageListener);
            request.setErrorListener(errorListener);
            return request;
        }
    }
}
