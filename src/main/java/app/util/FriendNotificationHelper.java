/*
 * Starts the location-sharing service for the current app key, then posts a low-importance ongoing
 * notification under a fixed id whose one action is the service's pause intent. Posting again
 * replaces the previous notification instead of adding a second one.
 */
package app.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.DrawableRes;
import androidx.core.app.NotificationCompat;

import com.valrorio.appviewer.MeridianApplication;
import com.valrorio.appviewer.services.LocationSharingService;
import com.valrorio.meridian.editor.EditorKey;

/**
 * The ongoing "sharing your location" notification, with an action that pauses sharing. It starts
 * LocationSharingService, which handles that action and removes the notification once posting
 * stops.
 */
public final class FriendNotificationHelper {

    /** LocationSharingService cancels the notification under this id. */
    public static final int NOTIFICATION_ID = 1234321;

    private static final String CHANNEL_ID = "location_sharing";

    private FriendNotificationHelper() {
    }

    public static void showNotification(Resources resources, Context context, @DrawableRes int icon, String title,
                                        String text, String subtext, String action) {
        // The application context is used so the started service and the posted notification do
        // not depend on the caller's context.
        Context appContext = context.getApplicationContext();
        EditorKey appKey = MeridianApplication.getAppEditorKey();
        // The key is null when no location is loaded, and it is passed unchanged to both the start
        // intent and the pause intent.
        appContext.startService(LocationSharingService.newIntent(appContext, appKey));

        NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel takes the notification title as its name.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_LOW));
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(appContext, CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(text)
                .setSubText(subtext)
                .setOngoing(true)
                .addAction(icon, action, LocationSharingService.createPauseIntent(appContext, appKey))
                .build());
    }
}
