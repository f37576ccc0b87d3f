/*
 * Fetches the events of one place as a list of CalendarEvent. Both the app id and the location id
 * are escaped into the path. When a session is given, the request carries an "Authorization: Token
 * <session token>" header. The Builder copies the session, the location id and the listeners into
 * a new request.
 */
package com.valrorio.appviewer.requests;

import android.content.Context;
import android.net.Uri;

import com.valrorio.appviewer.MeridianApplication;
import com.valrorio.appviewer.models.CalendarEvent;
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
 * Loads the events held at a place (a placemark) of the current location, as the session's user:
 * GET /api/apps/{app}/events?location_id= answers {"results": [CalendarEvent JSON, ...]}.
 */
public class EventsRequest extends MeridianRequest<List<CalendarEvent>> {

    private final MeridianUserSession session;
    private final String locationId;

    private EventsRequest(MeridianUserSession session, String locationId) {
        this.session = session;
        this.locationId = locationId;
    }

    @Override
    protected String getPath() {
        // The location id is escaped as a query value, so "a&b" becomes "a%26b" and cannot add a
        // second parameter.
        return "/api/apps/" + Uri.encode(MeridianApplication.getAppId()) + "/events?location_id=" + Uri.encode(locationId);
    }

    @Override
    protected Map<String, String> getHeaders() {
        // Without a session, null is returned and no Authorization header is added. The header
        // uses the session token, not the session id.
        return session != null ? Collections.singletonMap("Authorization", "Token " + session.getSessionToken()) : null;
    }

    @Override
    protected List<CalendarEvent> parse(JSONObject response) throws JSONException {
        // A response without "results" makes getJSONArray throw. An empty array gives an empty
        // list.
        JSONArray array = response.getJSONArray("results");
        List<CalendarEvent> events = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            events.add(new CalendarEvent(array.getJSONObject(i)));
        }
        return events;
    }

    public static class Builder {
        private MeridianUserSession session;
        private String locationId;
        private Listener<List<CalendarEvent>> listener;
        private ErrorListener errorListener;

        public Builder setSession(MeridianUserSession session) {
            this.session = session;
            return this;
        }

        /** The place (placemark id) whose events are asked for. */
        public Builder setLocationId(String locationId) {
            this.locationId = locationId;
            return this;
        }

        /** Not needed: the call goes on the map library's request queue. */
        public Builder setContext(Context context) {
            return this;
        }

        public Builder setListener(Listener<List<CalendarEvent>> listener) {
            this.listener = listener;
            return this;
        }

        public Builder setErrorListener(ErrorListener errorListener) {
            this.errorListener = errorListener;
            return this;
        }

        public EventsRequest build() {
            // The session and location id are copied into final fields here, so setter calls made
            // after build() do not change a request that has already been built.
            EventsRequest request = new EventsRequest(session, locationId);
            request.setListener(listener);
            request.setErrorListener(errorListener);
            return request;
        }
    }
}
