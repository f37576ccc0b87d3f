/*
 * Builds a directions query from a source, a destination and options, and parses the reply into a
 * DirectionsResponse keyed under the app. The Builder collects the settings and listeners, and
 * build creates the request and attaches the listeners. getPath chooses the form of the
 * destination from its placemark key, encodes ids with Uri.encode and defaults the transport to
 * walking.
 */
package com.valrorio.meridian.requests;

import android.net.Uri;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.maps.directions.DirectionsDestination;
import com.valrorio.meridian.maps.directions.DirectionsResponse;
import com.valrorio.meridian.maps.directions.DirectionsSource;
import com.valrorio.meridian.maps.directions.TransportType;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * Asks the server for routes from a point to a placemark or a point of the app (location):
 * GET /api/apps/{app}/directions?from_map_id=&from_x=&from_y=&transport_type= and either
 * to_placemark_id= or to_map_id=&to_x=&to_y= (and reroute=true for a reroute), answered with a
 * DirectionsResponse.
 */
public class DirectionsRequest extends MeridianRequest<DirectionsResponse> {

    private final EditorKey appKey;
    private final DirectionsSource source;
    private final DirectionsDestination destination;
    private final TransportType transportType;
    private final boolean reroute;

    private DirectionsRequest(Builder builder) {
        this.appKey = builder.appKey;
        this.source = builder.source;
        this.destination = builder.destination;
        // A null transport type falls back to WALKING, so the query always has a transport_type.
        this.transportType = builder.transportType != null ? builder.transportType : TransportType.WALKING;
        this.reroute = builder.reroute;
    }

    @Override
    protected String getPath() {
        // When there is a placemark key, only its id is sent and the destination's map and point
        // are left out; otherwise the map id and point are sent.
        String to = destination.getPlacemarkKey() != null
                ? "&to_placemark_id=" + Uri.encode(destination.getPlacemarkKey().getId())
                : "&to_map_id=" + Uri.encode(destination.getMapKey().getId()) + "&to_x=" + destination.getX() + "&to_y=" + destination.getY();
        // Floats are appended with Float.toString, so 10 becomes 10.0, and values of 10^7 or more
        // appear in E notation. Ids are percent-encoded. Example: app A, source map M at (10, 20)
        // and placemark P give
        // /api/apps/A/directions?from_map_id=M&from_x=10.0&from_y=20.0&to_placemark_id=P&transport_type=walking.
        return "/api/apps/" + Uri.encode(appKey.getId()) + "/directions?from_map_id=" + Uri.encode(source.getMapKey().getId())
                + "&from_x=" + source.getX() + "&from_y=" + source.getY() + to
                + "&transport_type=" + transportType.name().toLowerCase(Locale.US) + (reroute ? "&reroute=true" : "");
    }

    @Override
    protected DirectionsResponse parse(JSONObject response) throws JSONException {
        // Passes the app key so that the map ids in the steps become keys under the same app.
        return DirectionsResponse.fromJSON(response, appKey);
    }

    /**
     * Each setter returns the builder for chaining; unset fields stay null, and reroute stays
     * false.
     */
    public static class Builder {
        private EditorKey appKey;
        private DirectionsSource source;
        private DirectionsDestination destination;
        private TransportType transportType;
        private boolean reroute;
        private Listener<DirectionsResponse> listener;
        private ErrorListener errorListener;

        public Builder setAppKey(EditorKey appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setSource(DirectionsSource source) {
            this.source = source;
            return this;
        }

        public Builder setDestination(DirectionsDestination destination) {
            this.destination = destination;
            return this;
        }

        public Builder setTransportType(TransportType transportType) {
            this.transportType = transportType;
            return this;
        }

        public Builder setReroute(boolean reroute) {
            this.reroute = reroute;
            return this;
        }

        public Builder setListener(Listener<DirectionsResponse> listener) {
            this.listener = listener;
            return this;
        }

        public Builder setErrorListener(ErrorListener errorListener) {
            this.errorListener = errorListener;
            return this;
        }

        /**
         * Nothing is checked here: appKey, source and destination must be set, or getPath throws
         * NullPointerException when it builds the path.
         */
        public DirectionsRequest build() {
            DirectionsRequest request = new DirectionsRequest(this);
            request.setListener(listener);
            request.setErrorListener(errorListener);
            return request;
        }
    }
}
