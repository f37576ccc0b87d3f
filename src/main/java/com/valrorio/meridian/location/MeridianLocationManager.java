package com.valrorio.meridian.location;

import android.content.Context;

import com.valrorio.meridian.editor.EditorKey;

/**
 * Stand-in for the device positioning (Bluetooth beacons, GPS and Wi-Fi), which this build does
 * not have. It keeps its listener and whether it is listening; nothing locates the device, so no
 * update is ever reported and there is no last location.
 */
public class MeridianLocationManager {

    public interface LocationUpdateListener {
        void onLocationUpdate(MeridianLocation location);

        void onLocationError(Throwable error);

        void onEnableBluetoothRequest();

        void onEnableGPSRequest();

        void onEnableWiFiRequest();
    }

    private LocationUpdateListener listener;
    private boolean listening;

    public MeridianLocationManager(Context context, EditorKey appKey, LocationUpdateListener listener) {
        this.listener = listener;
    }

    public void setListener(LocationUpdateListener listener) {
        this.listener = listener;
    }

    public MeridianLocation getLastLocation() {
        return null;
    }

    public void startListeningForLocation() {
        listening = true;
    }

    public void stopListeningForLocation() {
        listening = false;
    }

    /**
     * Stops listening, so that positioning starts afresh under the current location settings
     * (Wi-Fi, GPS only) the next time it is started.
     */
    public void resetLocationManager() {
        stopListeningForLocation();
    }
}
