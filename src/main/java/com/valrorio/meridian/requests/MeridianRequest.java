/*
 * Runs one JSON call to the editor server through Volley. Subclasses supply the path, method, body
 * and extra headers, and parse each answer; this class builds the URL and headers, queues the
 * call, and routes the parsed value or the error to the listeners. sendRequest starts with
 * getPath. deliver parses each answer and, when a page listener is set, calls send again with the
 * answer's next cursor, so pages arrive one after another on the same object. The cancelled flag
 * makes any later answer or error go nowhere.
 */
package com.valrorio.meridian.requests;

import com.android.volley.AuthFailureError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.valrorio.meridian.Meridian;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A call to the editor server, sent on Volley's queue from Meridian.getRequestQueue() with the
 * editor token and the custom headers that Meridian holds. A paged call hands each page to its
 * PageListener and follows the "next" cursor of each answer until there is none.
 */
public abstract class MeridianRequest<T> {

    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface PageListener<T> {
        void onResponse(T response);

        void onComplete();
    }

    public interface ErrorListener {
        void onError(Throwable error);
    }

    private Listener<T> listener;
    /**
     * When set, this wins over listener: deliver then hands values over page by page and never
     * calls listener.
     */
    private PageListener<T> pageListener;
    private ErrorListener errorListener;
    /**
     * The Volley call last queued. Each page replaces it, so cancel stops only the page in flight.
     */
    private Request<?> pending;
    /**
     * deliver and fail both check this, so answers that arrive after cancel are dropped.
     * sendRequest clears it, so the same object can be sent again.
     */
    private boolean cancelled;

    /** The path under the API base URI, with its query. */
    protected abstract String getPath();

    /** Turns one answer (one page for a paged call) into the listener's value. */
    protected abstract T parse(JSONObject response) throws JSONException;

    protected int getMethod() {
        return Request.Method.GET;
    }

    protected JSONObject getBody() throws JSONException {
        return null;
    }

    /** Headers of this call, set after the editor token and custom headers (null: none). */
    protected Map<String, String> getHeaders() {
        return null;
    }

    public MeridianRequest<T> setListener(Listener<T> listener) {
        this.listener = listener;
        return this;
    }

    public MeridianRequest<T> setPageListener(PageListener<T> pageListener) {
        this.pageListener = pageListener;
        return this;
    }

    public MeridianRequest<T> setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
        return this;
    }

    public void sendRequest() {
        cancelled = false;
        send(getPath());
    }

    public void cancel() {
        cancelled = true;
        if (pending != null) {
            pending.cancel();
        }
    }

    private void send(String path) {
        JSONObject body;
        try {
            body = getBody();
        } catch (JSONException e) {
            fail(new ParseError(e));
            return;
        }
        // Trailing slashes of the base are cut so that joining it with a path never doubles the
        // slash: base "B//" and path "api/x" give "B/api/x".
        String base = String.valueOf(Meridian.getShared().getAPIBaseUri()).replaceAll("/+$", "");
        // A path starting with http is taken as a full URL, which lets a next cursor be absolute.
        // Any other path is joined to the base.
        String url = path.startsWith("http") ? path : base + (path.startsWith("/") ? path : "/" + path);
        pending = new JsonObjectRequest(getMethod(), url, body, this::deliver, this::fail) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Built afresh each time Volley asks. Later puts overwrite earlier ones of the
                // same name, so the request's own headers beat the custom headers, which beat the
                // token.
                Map<String, String> headers = new HashMap<>();
                String token = Meridian.getShared().getEditorToken();
                if (token != null) {
                    headers.put("Authorization", "Token " + token);
                }
                if (Meridian.getShared().getCustomHttpHeaders() != null) {
                    headers.putAll(Meridian.getShared().getCustomHttpHeaders());
                }
                if (MeridianRequest.this.getHeaders() != null) {
                    headers.putAll(MeridianRequest.this.getHeaders());
                }
                return headers;
            }
        };
        Meridian.getShared().getRequestQueue().add(pending);
    }

    private void deliver(JSONObject response) {
        if (cancelled) {
            return;
        }
        T value;
        try {
            value = parse(response);
        } catch (JSONException e) {
            fail(new ParseError(e));
            return;
        }
        if (pageListener != null) {
            pageListener.onResponse(value);
            // A missing next gives null, and a JSON null can come back as the text "null", hence
            // the extra test. An empty cursor also ends the paging, and onComplete follows the
            // last page's onResponse.
            String next = response.optString("next", null);
            if (next != null && !next.isEmpty() && !"null".equals(next)) {
                send(next);
            } else {
                pageListener.onComplete();
            }
        } else if (listener != null) {
            listener.onResponse(value);
        }
    }

    private void fail(Throwable error) {
        if (!cancelled && errorListener != null) {
            errorListener.onError(error);
        }
    }
}
