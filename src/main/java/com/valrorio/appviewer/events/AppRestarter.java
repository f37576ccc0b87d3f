/*
 * Builds a launch intent for this package from the application context and starts it, optionally
 * carrying a URL as the intent's data. Callers create an instance, may set the URL, then call
 * restart().
 */
package com.valrorio.appviewer.events;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.valrorio.appviewer.MeridianApplication;
import com.valrorio.meridian.maps.mapSheet.BaseEvent;

/**
 * Restarts the app: the launcher screen opens in a new task that replaces the old one, with the
 * restart URL (a link to replay) as its data when one is set. Posted as an event, the application
 * runs it on the main thread.
 */
public class AppRestarter extends BaseEvent {

    private String restartUrl;

    /**
     * Every factory, get and getInstance included, returns a new instance, so a URL set for one
     * restart does not carry into the next.
     */
    public static AppRestarter create() {
        return new AppRestarter();
    }

    public static AppRestarter get() {
        return create();
    }

    public static AppRestarter getInstance() {
        return create();
    }

    public AppRestarter setRestartUrl(String restartUrl) {
        this.restartUrl = restartUrl;
        return this;
    }

    public void restart() {
        Context context = MeridianApplication.getContext();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Without a launch intent for the package there is nothing to start, so the restart is
        // silently skipped.
        if (intent == null) {
            return;
        }
        // NEW_TASK is required to start an activity from a non-activity context; together with
        // CLEAR_TASK, the existing task is cleared first.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (restartUrl != null) {
            intent.setData(Uri.parse(restartUrl));
        }
        context.startActivity(intent);
    }
}
