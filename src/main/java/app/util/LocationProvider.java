/*
 * Registers one Android listener with every enabled provider except the passive one. Each fix goes
 * to the caller's listener wrapped in a single-element LocationResult. The instance holds the
 * manager and the platform listener between start and stop. Starting again first removes the old
 * registration, and stopping clears the listener so a second stop does nothing.
 */
package app.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.location.LocationResult;

import java.util.Collections;

/**
 * Hands on the device's location fixes from every enabled provider of Android's LocationManager,
 * each as a LocationResult holding that one fix. The caller holds the location permission.
 */
public class LocationProvider {

    public interface LocationListener {
        void onLocationResult(LocationResult locationResult);
    }

    private static final long MIN_TIME_MS = 1000;

    private LocationManager locationManager;
    private android.location.LocationListener updates;

    public void startLocationUpdates(Context context, final LocationListener listener) {
        // Without this, a second start would leave the earlier listener registered and deliver
        // each fix twice.
        stopLocationUpdates();
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // With no location service nothing is registered, and the caller's listener never hears
        // from this instance.
        if (locationManager == null) {
            return;
        }
        updates = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        for (String provider : locationManager.getProviders(true)) {
            // The passive provider repeats other providers' fixes.
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                // Each provider sends at most one fix per second with no minimum distance, and
                // callbacks run on the main thread.
                locationManager.requestLocationUpdates(provider, MIN_TIME_MS, 0, updates, Looper.getMainLooper());
            }
        }
    }

    public void stopLocationUpdates() {
        if (locationManager != null && updates != null) {
            locationManager.removeUpdates(updates);
        }
        updates = null;
    }
}
