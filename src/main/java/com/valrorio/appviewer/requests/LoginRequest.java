/*
 * Signs in by POSTing a username and password, and builds a MeridianUserSession from session_id,
 * token and username. The Builder sends both success and failure to one callback, onLoginComplete.
 * A failure arrives as null.
 */
package com.valrorio.appviewer.requests;

import com.android.volley.Request;
import com.valrorio.appviewer.user.MeridianUserSession;
import com.valrorio.meridian.requests.MeridianRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs in with a username (the email) and password. The listener gets the new session, or null
 * when the sign-in failed: a wrong password or any other error.
 */
public class LoginRequest extends MeridianRequest<MeridianUserSession> {

    public interface LoginResponseListener {
        void onLoginComplete(MeridianUserSession userSession);
    }

    private final String username;
    private final String password;

    private LoginRequest(String username, String password) {
        this.username = username;
        this.password = password;
    }

    @Override
    protected String getPath() {
        return "/api/login";
    }

    @Override
    protected int getMethod() {
        return Request.Method.POST;
    }

    @Override
    protected JSONObject getBody() throws JSONException {
        // Both credentials go in the JSON body, not in the path.
        return new JSONObject().put("username", username).put("password", password);
    }

    @Override
    protected MeridianUserSession parse(JSONObject response) throws JSONException {
        // session_id and token are required, or parse throws. The username falls back to the one
        // that was sent when the server omits it.
        return new MeridianUserSession(response.getString("session_id"), response.getString("token"),
                response.optString("username", username));
    }

    public static class LoginRequestBuilder {
        private String username;
        private String password;
        private LoginResponseListener responseListener;

        public LoginRequestBuilder setUsername(String username) {
            this.username = username;
            return this;
        }

        public LoginRequestBuilder setPassword(String password) {
            this.password = password;
            return this;
        }

        public LoginRequestBuilder setResponseListener(LoginResponseListener responseListener) {
            this.responseListener = responseListener;
            return this;
        }

        public LoginRequest build() {
            LoginRequest request = new LoginRequest(username, password);
            request.setListener(session -> responseListener.onLoginComplete(session));
            // The error itself is dropped. The listener sees only null and cannot tell a wrong
            // password from a network or server failure.
            request.setErrorListener(error -> responseListener.onLoginComplete(null));
            return request;
        }
    }
}
