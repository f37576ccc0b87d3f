/*
 * An immutable invite parsed from the server's invite JSON; a missing key or share_url becomes
 * null.
 */
package com.valrorio.meridian.locationsharing;

import org.json.JSONObject;

import java.io.Serializable;

/** An invite a sharing user made: whoever opens its share URL becomes their friend. */
public class Invite implements Serializable {

    private final String key;
    private final String shareUrl;

    public Invite(String key, String shareUrl) {
        this.key = key;
        this.shareUrl = shareUrl;
    }

    public static Invite fromJSON(JSONObject json) {
        return new Invite(json.optString("key", null), json.optString("share_url", null));
    }

    public String getKey() {
        return key;
    }

    public String getShareUrl() {
        return shareUrl;
    }
}
