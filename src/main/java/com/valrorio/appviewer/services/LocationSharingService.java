/*
 * Keeps a start-only service registered as a listener on the shared LocationSharing instance for
 * one app key, and lets a notification action stop location posting. Starting it with newIntent
 * initializes LocationSharing with the key from the "APP_KEY" extra and adds the listener. The
 * intent from createPauseIntent instead sends LocationSharing's stop request, then turns off the
 * share-my-location preference and cancels the friend notification. onDestroy removes the
 * listener.
 */
package com.valrorio.appviewer.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.valrorio.appviewer.utils.WhitelabelPrefsManager;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.locationsharing.LocationSharing;

import java.util.List;

import app.util.FriendNotificationHelper;

public class LocationSharingService extends Service implements LocationSharing.Listener {
    public static Intent newIntent(Context ctx, EditorKey appKey) {
        Intent i = new Intent(ctx, LocationSharingService.class);
        i.putExtra("APP_KEY", appKey);
        return i;
    }

    public static PendingIntent createPauseIntent(Context ctx, EditorKey appKey) {
        Intent i = (new Intent(ctx, LocationSharingService.class)).setAction("com.valrorio.appviewer.services.locationsharing.PAUSE_NOTIFICATION").putExtra("APP_KEY", appKey);
        // Request code 0 with FLAG_CANCEL_CURRENT means each call replaces any earlier pause
        // intent built here, so the notification carries the latest app key.
        return PendingIntent.getService(ctx, 0, i, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only, so clients cannot bind to it.
        return null;
    }

    @Override
    public void onFriendsUpdated(List friends) {
    }

    @Override
    public void onPostingLocationUpdatesStarted() {
    }

    @Override
    public void onPostingLocationUpdatesStopped() {
        // This runs from the listener callback and also directly after a pause request. Either
        // way, the stored preference turns off and the notification with
        // FriendNotificationHelper.NOTIFICATION_ID is removed.
        WhitelabelPrefsManager.getSharedInstance().setShareMyLocation(false);
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(FriendNotificationHelper.NOTIFICATION_ID);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.valrorio.appviewer.services.locationsharing.PAUSE_NOTIFICATION".equals(action)) {
                // A failure sending the stop request is swallowed, and then the preference and the
                // notification stay as they are, since sharing goes on.
                try {
                    PendingIntent stopIntent = LocationSharing.shared().getStopPendingIntent(this.getApplicationContext());
                    stopIntent.send();
                    // Called directly once the stop request is sent, so the preference and
                    // notification change without waiting on a later callback.
                    this.onPostingLocationUpdatesStopped();
                } catch (Exception ignored) {
                }
            } else {
                EditorKey appKey = (EditorKey) intent.getSerializableExtra("APP_KEY");
                LocationSharing.initWithAppKey(appKey);
                LocationSharing.shared().addListener(this);
            }
        }

        // If the process is killed, the system restarts the service and redelivers the last
        // intent, so its branch runs again with the same extras.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        LocationSharing.shared().removeListener(this);
        super.onDestroy();
    }
}
