/*
 * POSTs {"email": email} to the password-reset endpoint. The listener gets the server's "message"
 * string. The Builder copies the email and the two listeners into a new request.
 */
package com.valrorio.appviewer.requests;

import com.android.volley.Request;
import com.valrorio.meridian.requests.MeridianRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server to send password reset instructions to an email. The answer is a message to
 * show; an email the server does not know is an HTTP error.
 */
public class ForgotPasswordRequest extends MeridianRequest<String> {

    private final String email;

    private ForgotPasswordRequest(String email) {
        this.email = email;
    }

    @Override
    protected String getPath() {
        return "/api/password/forgot";
    }

    @Override
    protected int getMethod() {
        return Request.Method.POST;
    }

    @Override
    protected JSONObject getBody() throws JSONException {
        // The body carries only the email. The server decides whether it knows that address.
        return new JSONObject().put("email", email);
    }

    @Override
    protected String parse(JSONObject response) throws JSONException {
        // A successful answer without a "message" key makes getString throw JSONException, so no
        // message is handed to the listener.
        return response.getString("message");
    }

    public static class Builder {
        private String email;
        private Listener<String> listener;
        private ErrorListener errorListener;

        public Builder setEmail(String email) {
            this.email = email;
            return this;
        }

        public Builder setListener(Listener<String> listener) {
            this.listener = listener;
            return this;
        }

        public Builder setErrorListener(ErrorListener errorListener) {
            this.errorListener = errorListener;
            return this;
        }

        public ForgotPasswordRequest build() {
            ForgotPasswordRequest request = new ForgotPasswordRequest(email);
            request.setListener(listener);
            request.setErrorListener(errorListener);
            return request;
        }
    }
}
