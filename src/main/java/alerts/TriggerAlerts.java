/*
 * Posts a high-importance notification for a fired trigger. show registers the channel on every
 * call and reads the app key and beacon numbers from the trigger intent through
 * TriggersBroadcastReceiver. One id built from major and minor serves as both the PendingIntent
 * request code and the notification id.
 */
package alerts;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.valrorio.appviewer.R;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.triggers.TriggersBroadcastReceiver;

/**
 * The notification of a fired trigger: the app's name over the trigger's message. Each beacon
 * (major/minor) has one notification, which a new firing replaces. A tap opens
 * NotificationActivity as a notification for the trigger's app.
 */
public final class TriggerAlerts {

    private static final String CHANNEL_ID = "triggers";

    private TriggerAlerts() {}

    public static void show(Context context, Intent intent, String message) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel that already exists leaves it in place, so calling this on every
        // firing is allowed.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                context.getString(R.string.triggers_channel_name), NotificationManager.IMPORTANCE_HIGH));

        EditorKey appKey = TriggersBroadcastReceiver.getAppKey(intent);
        Intent tap = new Intent()
                .setClassName(context, "com.valrorio.appviewer.activities.NotificationActivity")
                .putExtra("notification", true)
                .putExtra("appid", appKey == null ? null : appKey.getId());
        // Minor fills the low 16 bits and major sits above them: major 3, minor 5 gives (3 << 16)
        // | 5 = 196613.
        int id = (TriggersBroadcastReceiver.getMajor(intent) << 16) | TriggersBroadcastReceiver.getMinor(intent);
        // A distinct request code per beacon keeps separate PendingIntents, and
        // FLAG_UPDATE_CURRENT swaps in the newest extras when the same beacon fires again.
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, tap,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification notification = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_trigger_notification)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build();
        manager.notify(id, notification);
    }
}
