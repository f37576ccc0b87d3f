/*
 * Wraps a failed sharing call in a checked exception that carries the server's error code and
 * message; fromError builds it from whatever error a request reported.
 */
package com.valrorio.meridian.locationsharing;

import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * A failed location-sharing call: the server's error code (for example "invalid_credentials") and
 * its message (for a refused password, "Invalid username/password").
 */
public class LocationSharingException extends Exception {

    private final String errorCode;
    private final String errorMessage;

    public LocationSharingException(String errorCode, String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    /** Reads the code and message from the server's answer, when there is one. */
    static LocationSharingException fromError(Throwable error) {
        // Only a Volley error that carries a response body can hold the server's JSON; anything
        // else goes straight to the generic case below.
        if (error instanceof VolleyError && ((VolleyError) error).networkResponse != null
                && ((VolleyError) error).networkResponse.data != null) {
            try {
                JSONObject body = new JSONObject(new String(((VolleyError) error).networkResponse.data, StandardCharsets.UTF_8));
                // The message falls back to the error code, so {"error":"invalid_credentials"}
                // with no message gives that text as both code and message.
                return new LocationSharingException(body.optString("error", null), body.optString("message", body.optString("error", null)));
            } catch (JSONException ignored) {
            }
        }
        // A body that isn't JSON also ends up here. The code is then null, and the message is the
        // throwable's message, or its toString when that is null.
        return new LocationSharingException(null, error.getMessage() != null ? error.getMessage() : error.toString());
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
