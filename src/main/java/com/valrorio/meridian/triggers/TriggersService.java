package com.valrorio.meridian.triggers;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * The background service that monitors beacons for triggers. For now it holds only the way to
 * stop it; starting, beacon scanning and resetting triggers come with their own work.
 */
public class TriggersService extends Service {

    /** Stops monitoring: the service stops if it runs, and nothing happens otherwise. */
    public static void stopMonitoring(Context context) {
        context.stopService(new Intent(context, TriggersService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
