/*
 * POSTs a new invite and parses the answer with Invite.fromJSON. The body names the app from
 * MeridianApplication, and the headers come from the shared LocationSharing instance. Both are
 * read when the overrides are called, not when the request is built, so the app and the signed-in
 * sharing user in effect at send time are the ones used. The Builder holds only the two listeners.
 */
package com.valrorio.appviewer.requests;

import com.android.volley.Request;
import com.valrorio.appviewer.MeridianApplication;
import com.valrorio.meridian.locationsharing.Invite;
import com.valrorio.meridian.locationsharing.LocationSharing;
import com.valrorio.meridian.requests.MeridianRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Creates an invite of the current sharing user (LocationSharing's current user signs the call) in
 * the location in use, which its share URL opens. The listener gets the invite with its share URL.
 */
public class CreateInviteRequest extends MeridianRequest<Invite> {

    private CreateInviteRequest() {
    }

    @Override
    protected String getPath() {
        return "/api/sharing/invites";
    }

    @Override
    protected int getMethod() {
        return Request.Method.POST;
    }

    @Override
    protected JSONObject getBody() throws JSONException {
        // The body is just {"app": id}. The id is whatever MeridianApplication returns at the
        // moment the body is built.
        return new JSONObject().put("app", MeridianApplication.getAppId());
    }

    @Override
    protected Map<String, String> getHeaders() {
        // No header is built here. Each call returns whatever authorization headers the shared
        // sharing session provides at that time.
        return LocationSharing.shared().getAuthorizationHeaders();
    }

    @Override
    protected Invite parse(JSONObject response) {
        return Invite.fromJSON(response);
    }

    public static class Builder {
        private MeridianRequest.Listener<Invite> listener;
        private MeridianRequest.ErrorListener errorListener;

        public Builder setListener(MeridianRequest.Listener<Invite> listener) {
            this.listener = listener;
            return this;
        }

        public Builder setErrorListener(MeridianRequest.ErrorListener errorListener) {
            this.errorListener = errorListener;
            return this;
        }

        /**
         * The request takes no arguments. Everything that varies comes from global state, which is
         * why only the listeners need setting.
         */
        public CreateInviteRequest build() {
            CreateInviteRequest request = new CreateInviteRequest();
            request.setListener(listener);
            request.setErrorListener(errorListener);
            return request;
        }
    }
}
