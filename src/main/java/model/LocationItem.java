/*
 * Wraps an app configuration for the location list. The constructor turns app.toJson() into a
 * Location, whose getters read fields from that JSON on each call and fall back to defaults when a
 * field is missing. getDistance measures from the stored lat/lon to the newest last-known fix
 * among the enabled providers.
 */
package model;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

import com.valrorio.appviewer.MeridianApplication;
import com.valrorio.appviewer.app.AppConfig;
import com.valrorio.meridian.editor.EditorKey;

import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A location (an app) as the main screen and the drawer show it, read from its configuration as
 * the server sent it: key, name, domain, icon, when it was last changed, and how far away it is.
 */
public class LocationItem {

    private final AppConfig app;
    private final Location location;

    public LocationItem(AppConfig app) {
        this.app = app;
        // The JSON is taken once here, and every Location getter reads this object rather than the
        // AppConfig.
        this.location = new Location(app.getAppKey(), app.toJson());
    }

    public AppConfig getApp() {
        return app;
    }

    public Location getLocation() {
        return location;
    }

    public static class Location {
        private final EditorKey appKey;
        private final JSONObject json;

        Location(EditorKey appKey, JSONObject json) {
            this.appKey = appKey;
            this.json = json;
        }

        public EditorKey getAppKey() {
            return appKey;
        }

        /**
         * Returns the same key as getAppKey.
         */
        public EditorKey getKey() {
            return appKey;
        }

        public String getName() {
            // A missing name gives an empty string, whereas a missing domain gives null.
            return json.optString("name");
        }

        public String getDomain() {
            return json.optString("domain", null);
        }

        /** The icon's code, which keys its cached initials picture: the app's own, else its id. */
        public String getIcon() {
            return json.optString("icon", appKey.getId());
        }

        /** When the configuration last changed on the server (the epoch when it doesn't say). */
        public Date getModifiedDate() {
            try {
                // A new formatter is built on each call because SimpleDateFormat is not
                // thread-safe. The X pattern reads a trailing Z as UTC. A missing or malformed
                // field fails to parse and gives Date(0).
                return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX", Locale.US).parse(json.optString("modified_date"));
            } catch (ParseException e) {
                return new Date(0);
            }
        }

        /** Metres from the device's last known fix, or -1 when either position is unknown. */
        public float getDistance() {
            Context context = MeridianApplication.getContext();
            // A missing coordinate, no application context or no fine-location grant returns -1
            // before the location service is touched, so getLastKnownLocation only runs with the
            // permission held.
            if (!json.has("lat") || !json.has("lon") || context == null
                    || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return -1;
            }
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            android.location.Location fix = null;
            // Only enabled providers are asked. The newest fix by timestamp wins, without regard
            // to accuracy: a network fix from 5 s ago beats a GPS fix from 2 min ago.
            for (String provider : manager.getProviders(true)) {
                android.location.Location last = manager.getLastKnownLocation(provider);
                if (last != null && (fix == null || last.getTime() > fix.getTime())) {
                    fix = last;
                }
            }
            if (fix == null) {
                return -1;
            }
            float[] results = new float[1];
            // distanceBetween writes the distance in metres into results[0]; a one-slot array asks
            // for no bearings.
            android.location.Location.distanceBetween(fix.getLatitude(), fix.getLongitude(),
                    json.optDouble("lat"), json.optDouble("lon"), results);
            return results[0];
        }
    }
}
