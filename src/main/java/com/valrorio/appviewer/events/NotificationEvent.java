/*
 * Holds either an app key or a domain, plus an optional URI, and open() picks one of three paths
 * in order.
 */
package com.valrorio.appviewer.events;

import android.net.Uri;

import com.valrorio.appviewer.MeridianApplication;
import com.valrorio.appviewer.app.AppConfig;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.maps.mapSheet.BaseEvent;

/**
 * A tapped notification names a location (app) or a location's domain, and a link to open there.
 * Posted, the application opens it: the named app is loaded and shows the link; a domain opens the
 * current location when it is that domain's, else the app restarts with the link.
 */
public class NotificationEvent extends BaseEvent {

    private final EditorKey appKey;
    private final String domain;
    private Uri uri;

    private NotificationEvent(EditorKey appKey, String domain) {
        this.appKey = appKey;
        this.domain = domain;
    }

    public static NotificationEvent forApp(EditorKey appKey) {
        return new NotificationEvent(appKey, null);
    }

    public static NotificationEvent forDomain(String domain) {
        return new NotificationEvent(null, domain);
    }

    public NotificationEvent setUri(Uri uri) {
        this.uri = uri;
        return this;
    }

    /**
     * A non-null app key wins over everything, and that app is loaded. For a domain such as "d":
     * if the current config's location domain is "d", the current app reloads with the URI. With
     * no current config or a different domain, the app restarts with the URI's text, or with no
     * URL when the URI is null.
     */
    public void open() {
        AppConfig current = MeridianApplication.getConfig();
        if (appKey != null) {
            LocationChangeRequest.create(appKey).setUri(uri).execute();
        } else if (current != null && domain.equals(current.getLocation().getDomain())) {
            LocationChangeRequest.create(current.getAppKey()).setUri(uri).execute();
        } else {
            AppRestarter.create().setRestartUrl(uri != null ? uri.toString() : null).restart();
        }
    }
}
