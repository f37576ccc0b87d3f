/*
 * startListeningForLocation registers for fixes from the providers and asks for the app's maps
 * once. Every fix goes to onFix, which holds it in pendingFix until the maps arrive, then places
 * it with toMeridianLocation, stores it in lastLocation and hands it to the listener.
 * stopListeningForLocation unregisters and drops an unfinished maps load. resetLocationManager
 * also forgets the maps and the last location. getLastLocation stays null until a start has loaded
 * the maps.
 */
package com.valrorio.meridian.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.maps.MapInfo;
import com.valrorio.meridian.requests.MapsRequest;

import java.util.List;

/**
 * The device's location on the maps of one app (location). Positioning by Bluetooth beacons is a
 * device of its own and is not rebuilt here: the fixes come from Android's LocationManager (every
 * enabled provider but the passive one, which repeats the others), and each fix is placed on the
 * first of the app's maps whose area holds it (MapsRequest: a map's top-left corner, size and
 * metres per map unit), as a MeridianLocation with that map's key and the point in map units. A fix
 * outside every map is not reported. The maps are loaded when listening starts; a fix that comes
 * before them waits for them.
 */
public class MeridianLocationManager {

    public interface LocationUpdateListener {
        void onLocationUpdate(MeridianLocation location);

        void onLocationError(Throwable error);

        void onEnableBluetoothRequest();

        void onEnableGPSRequest();

        void onEnableWiFiRequest();
    }

    /**
     * Providers are asked for a fix at most about once a second, with no minimum distance.
     */
    private static final long MIN_TIME_MS = 1000;
    /**
     * Mean Earth radius in meters, used to turn differences in degrees into ground distance.
     */
    private static final double EARTH_RADIUS_M = 6371000;

    private final Context context;
    private final EditorKey appKey;
    private LocationUpdateListener listener;
    private LocationManager locationManager;
    /**
     * One listener object is kept so that removeUpdates unregisters the same instance that was
     * registered.
     */
    private final LocationListener updates = this::onFix;
    private MapsRequest mapsRequest;
    /**
     * Null until the maps request succeeds; onFix reads null as "not ready yet".
     */
    private List<MapInfo> maps;
    /**
     * Only the newest fix that came before the maps is kept; each one overwrites the one before.
     */
    private Location pendingFix;
    private MeridianLocation lastLocation;

    public MeridianLocationManager(Context context, EditorKey appKey, LocationUpdateListener listener) {
        this.context = context.getApplicationContext();
        this.appKey = appKey;
        this.listener = listener;
    }

    public void setListener(LocationUpdateListener listener) {
        this.listener = listener;
    }

    /** The last location reported, or else the device's last known fix when it lies on a map. */
    public MeridianLocation getLastLocation() {
        // Before the maps are loaded no fix can be placed, so this returns null; once a last known
        // fix has been placed it is stored and reused.
        if (lastLocation == null && maps != null) {
            lastLocation = toMeridianLocation(lastKnownFix());
        }
        return lastLocation;
    }

    public void startListeningForLocation() {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // No enabled provider at all counts as location being off: the listener is asked to turn
        // GPS on, and neither the maps nor any updates are requested.
        if (locationManager == null || locationManager.getProviders(true).isEmpty()) {
            if (listener != null) {
                listener.onEnableGPSRequest();
            }
            return;
        }
        // The mapsRequest check keeps a second start during loading from sending another request.
        // Loaded maps stay across stop and start until a reset.
        if (maps == null && mapsRequest == null) {
            mapsRequest = new MapsRequest(appKey);
            mapsRequest.setListener(loaded -> {
                // Clearing the field first lets a later start or stop see that no request is in
                // flight.
                mapsRequest = null;
                maps = loaded;
                // The fix that came first, or else the device's last known one.
                Location fix = pendingFix != null ? pendingFix : lastKnownFix();
                pendingFix = null;
                if (fix != null) {
                    // Replays the fix through onFix now that maps is set, so it is placed and
                    // reported like a live fix.
                    onFix(fix);
                }
            });
            mapsRequest.setErrorListener(error -> {
                mapsRequest = null;
                if (listener != null) {
                    listener.onLocationError(error);
                }
            });
            mapsRequest.sendRequest();
        }
        // Reached even while the maps are still loading, because early fixes are held in
        // pendingFix.
        try {
            for (String provider : locationManager.getProviders(true)) {
                if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    // Passing the main looper makes the fixes arrive on the main thread, whatever
                    // thread called this.
                    locationManager.requestLocationUpdates(provider, MIN_TIME_MS, 0, updates, Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            // LocationManager throws this when location permission is missing; it is reported
            // through onLocationError instead of ending the app.
            if (listener != null) {
                listener.onLocationError(e);
            }
        }
    }

    public void stopListeningForLocation() {
        if (locationManager != null) {
            locationManager.removeUpdates(updates);
        }
        // Cancelling and clearing the request lets the next start send a fresh one.
        if (mapsRequest != null) {
            mapsRequest.cancel();
            mapsRequest = null;
        }
    }

    /**
     * Stops listening, so that positioning starts afresh under the current location settings
     * (Wi-Fi, GPS only) the next time it is started.
     */
    public void resetLocationManager() {
        stopListeningForLocation();
        // Forgetting the maps makes the next start load them again, and clearing lastLocation
        // keeps getLastLocation from returning a point from before the reset.
        maps = null;
        lastLocation = null;
    }

    private void onFix(Location fix) {
        // A fix that comes before the maps can't be converted yet, so it is held and replayed by
        // the maps listener.
        if (maps == null) {
            pendingFix = fix;
            return;
        }
        MeridianLocation location = toMeridianLocation(fix);
        // A fix that falls on no map leaves lastLocation unchanged and is not reported.
        if (location != null) {
            lastLocation = location;
            if (listener != null) {
                listener.onLocationUpdate(location);
            }
        }
    }

    /** The most recent of the enabled providers' last known fixes, or null. */
    private Location lastKnownFix() {
        Location latest = null;
        try {
            // Unlike the live updates, this also reads the passive provider. A provider with no
            // fix is skipped, and the fix with the latest getTime wins.
            for (String provider : locationManager.getProviders(true)) {
                Location fix = locationManager.getLastKnownLocation(provider);
                if (fix != null && (latest == null || fix.getTime() > latest.getTime())) {
                    latest = fix;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return latest;
    }

    /** The fix on the first map that holds it (east and south of its corner, within its size), or null. */
    private MeridianLocation toMeridianLocation(Location fix) {
        if (fix == null) {
            return null;
        }
        for (MapInfo map : maps) {
            // Flat approximation around the map's corner: 0.001° of latitude is about 111.2 m. The
            // east distance is scaled by the cosine of the corner's latitude, so at 60° the same
            // step in longitude is about 55.6 m.
            double north = Math.toRadians(fix.getLatitude() - map.getLatitude()) * EARTH_RADIUS_M;
            double east = Math.toRadians(fix.getLongitude() - map.getLongitude()) * EARTH_RADIUS_M
                    * Math.cos(Math.toRadians(map.getLatitude()));
            float x = (float) (east / map.getMetersPerUnit());
            // Map y grows southward, so a fix north of the corner has a negative y and falls
            // outside. Example: 111.2 m south at 0.5 m per unit gives a y of 222.4.
            float y = (float) (-north / map.getMetersPerUnit());
            // The edges count as inside, and the maps are tried in list order, so where maps
            // overlap the earlier one wins.
            if (x >= 0 && y >= 0 && x <= map.getWidth() && y <= map.getHeight()) {
                return new MeridianLocation(map.getKey(), x, y, fix.getTime());
            }
        }
        return null;
    }
}
