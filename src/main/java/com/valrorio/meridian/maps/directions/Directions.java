/*
 * Holds one directions query (key, source, destination, transport type and reroute flag) and runs
 * at most one DirectionsRequest for it at a time. The nested Builder is the only way to create an
 * instance, and it requires a key, source and destination. calculate reports the start to the
 * listener, then builds and sends the request. The request's response or error callback clears the
 * pending request and passes the result on; cancel clears it too and reports the cancellation. The
 * request field is the only state shared by these paths: a non-null value means a request is in
 * progress.
 */
package com.valrorio.meridian.maps.directions;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.log.MeridianLogger;
import com.valrorio.meridian.requests.DirectionsRequest;
import com.valrorio.meridian.requests.MeridianRequest;

public class Directions {

    private static final MeridianLogger logger = MeridianLogger.forTag("Directions").andFeature(MeridianLogger.Feature.DIRECTIONS);

    private EditorKey appKey;
    private DirectionsSource source;
    private DirectionsDestination destination;
    private TransportType transportType;
    private DirectionsRequestListener listener;
    /**
     * Non-null only while a request sent by calculate has not yet answered or been cancelled;
     * isCalculating reads this, and both callbacks and cancel reset it.
     */
    private DirectionsRequest request;
    private boolean reroute;

    /**
     * Private, so every instance comes from Builder.build, which has already rejected a missing
     * key, source or destination.
     */
    private Directions(EditorKey appKey, DirectionsSource source, DirectionsDestination destination, TransportType transportType, boolean reroute, DirectionsRequestListener listener) {
        this.appKey = appKey;
        this.source = source;
        this.destination = destination;
        this.transportType = transportType;
        this.listener = listener;
        this.reroute = reroute;
    }

    public DirectionsDestination getDestination() {
        return this.destination;
    }
    public boolean isCalculating() {
        return this.request != null;
    }

    public void calculate() {
        logger.d("Calculating directions");
        // A second call while a request is pending starts nothing new; it reports an error to the
        // listener and leaves the pending request running.
        if (this.isCalculating()) {
            this.listener.onDirectionsRequestError(new Exception("Directions calculation already in progress."));
            return;
        }

        // The start callback fires before the request is built and sent, so the listener always
        // sees start before complete or error.
        this.listener.onDirectionsRequestStart();

        this.request = new DirectionsRequest.Builder()
                .setAppKey(this.appKey)
                .setSource(this.source)
                .setDestination(this.destination)
                .setTransportType(this.transportType)
                .setReroute(this.reroute)
                .setListener(new MeridianRequest.Listener<DirectionsResponse>() {
                    @Override
                    public void onResponse(DirectionsResponse response) {
                        // The pending request is cleared before the listener is told, so calling
                        // calculate again from inside the callback is not rejected as already in
                        // progress.
                        request = null;
                        listener.onDirectionsRequestComplete(response);
                    }
                })
                .setErrorListener(new MeridianRequest.ErrorListener() {
                    @Override
                    public void onError(Throwable err) {
                        logger.e("Local Search request error", err);
                        // Cleared before notifying, for the same reason as in onResponse, so a
                        // retry from the error callback can start.
                        request = null;
                        listener.onDirectionsRequestError(err);
                    }
                })
                .build();

        this.request.sendRequest();

    }

    /**
     * Does nothing when no request is pending, so onDirectionsRequestCanceled fires only for a
     * request that was running; clearing the field lets a later calculate start.
     */
    public void cancel() {
        if (this.request != null) {
            this.request.cancel();
            this.request = null;
            this.listener.onDirectionsRequestCanceled();
        }
    }

    public interface DirectionsRequestListener {
        void onDirectionsRequestStart();
        void onDirectionsRequestComplete(DirectionsResponse response);
        void onDirectionsRequestCanceled();
        void onDirectionsRequestError(Throwable err);
    }

    /**
     * Defaults are walking transport and no reroute; the listener is optional here, while build
     * requires key, source and destination.
     */
    static public class Builder {
        private EditorKey appKey;
        private DirectionsSource source;
        private DirectionsDestination destination;
        private TransportType transportType = TransportType.WALKING;
        private DirectionsRequestListener listener;
        private boolean reroute = false;

        public Builder() { }

        /**
         * Starts from another instance's key, source, destination, transport type, reroute flag and
         * listener.
         */
        public Builder(Directions directions) {
            // Values go through the normal setters; a built instance always holds a non-null key,
            // source and destination, so their null checks pass.
            this.setAppKey(directions.appKey);
            this.setSource(directions.source);
            this.setDestination(directions.destination);
            this.setTransportType(directions.transportType);
            this.setListener(directions.listener);
            this.setReroute(directions.reroute);
        }

        /**
         * The setters already reject null, so these checks only trigger when a required setter was
         * never called.
         */
        public Directions build() {
            if (this.appKey == null) {
                throw new UnsupportedOperationException("Must call Builder.setApp().");
            }
            if (this.source == null) {
                throw new UnsupportedOperationException("Must call Builder.setSource().");
            }
            if (this.destination == null) {
                throw new UnsupportedOperationException("Must call Builder.setDestination().");
            }

            return new Directions(this.appKey, this.source, this.destination, this.transportType, this.reroute, this.listener);
        }

        public Builder setAppKey(EditorKey appKey) {
            if (appKey == null) {
                throw new IllegalArgumentException("appKey parameter must not be null.");
            }
            this.appKey = appKey;
            return this;
        }

        public Builder setDestination(DirectionsDestination destination) {
            if (destination == null) {
                throw new IllegalArgumentException("destination parameter must not be null.");
            }
            this.destination = destination;
            return this;
        }

        public Builder setListener(DirectionsRequestListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setReroute(boolean reroute) {
            this.reroute = reroute;
            return this;
        }

        public Builder setSource(DirectionsSource source) {
            if (source == null) {
                throw new IllegalArgumentException("source parameter must not be null.");
            }
            this.source = source;
            return this;
        }

        /**
         * Unlike the other required values, null is accepted here and replaces the walking
         * default.
         */
        public Builder setTransportType(TransportType transportType) {
            this.transportType = transportType;
            return this;
        }
    }
}
