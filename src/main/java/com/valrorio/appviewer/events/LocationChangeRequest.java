/*
 * Sends an AppLocationRequest for the app key and acts only when it answers. On success, the
 * returned AppConfig becomes the current app and is saved as the last location and the recent app.
 * MainActivity is then started, carrying the optional URI and pending link. On failure, nothing
 * changes except the callback. The listener reads uri and link when the response arrives, not when
 * execute() is called.
 */
package com.valrorio.appviewer.events;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.valrorio.appviewer.MeridianApplication;
import com.valrorio.appviewer.activities.MainActivity;
import com.valrorio.appviewer.app.AppConfig;
import com.valrorio.appviewer.requests.AppLocationRequest;
import com.valrorio.appviewer.utils.WhitelabelPrefsManager;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.maps.mapSheet.BaseEvent;

import java.io.Serializable;

/**
 * Switches to a location: loads its configuration from the server, makes it the current app (and
 * the last location), and shows the main screen with the link or URI it carries. Run with execute(),
 * or post() it and the application runs it. The callback hears how the load ended.
 */
public class LocationChangeRequest extends BaseEvent {

    /**
     * Intent extra key under which the serialized link travels to MainActivity.
     */
    public static final String EXTRA_PENDING_LINK = "com.valrorio.appviewer.activities.MainActivity.PENDING_LINK";

    public interface LocationLoadCallback {
        void onLoadError();

        void onLoadComplete();
    }

    private final EditorKey appKey;
    private final LocationLoadCallback callback;
    private Uri uri;
    private Serializable link;

    private LocationChangeRequest(EditorKey appKey, LocationLoadCallback callback) {
        this.appKey = appKey;
        this.callback = callback;
    }

    public static LocationChangeRequest create(EditorKey appKey, LocationLoadCallback callback) {
        return new LocationChangeRequest(appKey, callback);
    }

    /**
     * The one-argument factories, create and forLocation, leave the callback null, so the load's
     * outcome is reported to no one.
     */
    public static LocationChangeRequest create(EditorKey appKey) {
        return create(appKey, null);
    }

    /**
     * Same as create with both arguments.
     */
    public static LocationChangeRequest createWithCallback(EditorKey appKey, LocationLoadCallback callback) {
        return create(appKey, callback);
    }

    public static LocationChangeRequest forLocation(EditorKey appKey) {
        return create(appKey, null);
    }

    public LocationChangeRequest setUri(Uri uri) {
        this.uri = uri;
        return this;
    }

    public LocationChangeRequest withLink(Serializable link) {
        this.link = link;
        return this;
    }

    public EditorKey getAppKey() {
        return appKey;
    }

    public void execute() {
        new AppLocationRequest.Builder()
                .setAppKey(appKey)
                .setListener(item -> {
                    AppConfig app = item.getApp();
                    // The current app is set and saved before MainActivity is started, so the new
                    // location is in place when the activity starts.
                    MeridianApplication.setCurrentApp(app);
                    WhitelabelPrefsManager.getSharedInstance().setLastLocation(app.getAppKey());
                    // Stores the app's JSON form alongside its key.
                    WhitelabelPrefsManager.getSharedInstance().setRecentApp(app.toJson());
                    Context context = MeridianApplication.getContext();
                    Intent intent = new Intent(context, MainActivity.class);
                    // NEW_TASK is needed because the start comes from the application context;
                    // CLEAR_TOP removes activities above an existing MainActivity in its task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Set even when uri is null, which leaves the intent with no data.
                    intent.setData(uri);
                    if (link != null) {
                        intent.putExtra(EXTRA_PENDING_LINK, link);
                    }
                    context.startActivity(intent);
                    // The callback hears of success only after the activity start has been
                    // requested.
                    if (callback != null) {
                        callback.onLoadComplete();
                    }
                })
                .setErrorListener(error -> {
                    // An error changes no app state, so the current app stays as it was.
                    if (callback != null) {
                        callback.onLoadError();
                    }
                })
                .build().sendRequest();
    }
}
