/*
 * Static helpers that read device state: an id derived from ANDROID_ID, night mode, and whether
 * Bluetooth and location are on. A shared instance converts dp to pixels, and a string helper
 * groups text. Each call asks the system again and caches nothing.
 */
package com.valrorio.meridian.internal.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.LocationManager;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** Device facts: ids, radios, theme and screen density. */
public class Dev {

    /**
     * Created eagerly, so get always returns this same instance.
     */
    private static final Dev instance = new Dev();

    public static Dev get() {
        return instance;
    }

    /** Device-independent pixels to pixels, rounded. */
    public int dpToPix(float dp) {
        // Uses the system resources' density rather than a context's: 16dp at density 2.625 is 42
        // pixels.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** A stable id for this device, made from ANDROID_ID. */
    public static String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // nameUUIDFromBytes gives a name-based (version 3) UUID, so the same ANDROID_ID always
        // maps to the same id; String.valueOf turns a null ANDROID_ID into text, so the hash never
        // sees null.
        return UUID.nameUUIDFromBytes(String.valueOf(androidId).getBytes(StandardCharsets.UTF_8)).toString();
    }

    public static boolean isDarkThemeOn(Context context) {
        // Compares only the night bits of uiMode, so it follows the current configuration.
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    public static boolean isBluetoothEnabled(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // A device without Bluetooth has no manager or adapter, and that reads as off.
        BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
        return adapter != null && adapter.isEnabled();
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && manager.isLocationEnabled();
    }

    /** Puts the separator between every group of the given length: ("AABBCC", ":", 2) -> "AA:BB:CC". */
    public static String insertPeriodically(String text, String separator, int period) {
        StringBuilder sb = new StringBuilder();
        // The last group may be shorter: ("AABBC", ":", 2) gives "AA:BB:C", and empty text gives
        // an empty string.
        for (int i = 0; i < text.length(); i += period) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(text, i, Math.min(text.length(), i + period));
        }
        return sb.toString();
    }
}
