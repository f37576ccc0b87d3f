/*
 * Holds a session id, a session token and an optional username, and derives a per-device UUID from
 * the Android ID. Only the username can change after construction, through setUsername.
 */
package com.valrorio.appviewer.user;

import android.content.Context;
import android.provider.Settings;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class MeridianUserSession implements Serializable {

    private String sessionId;
    private final String sessionToken;
    private String username;

    public MeridianUserSession(String sessionId, String sessionToken) {
        this.sessionId = sessionId;
        this.sessionToken = sessionToken;
    }

    public MeridianUserSession(String sessionId, String sessionToken, String username) {
        this.sessionId = sessionId;
        this.sessionToken = sessionToken;
        this.username = username;
    }

    /**
     * The Android ID is hashed into a name-based UUID, so the same ID always gives the same UUID.
     * For the one fixed ID value tested below, a random UUID is returned instead, which differs on
     * every call. Without a context, the literal "null" is hashed, so every such call gets one
     * shared UUID.
     */
    public static UUID getDeviceUuid(Context ctx) {
        String device_id;
        if (ctx != null) {
            device_id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        } else {
            device_id = "null";
        }
        if ("9774d56d682e549c".equals(device_id)) {
            return UUID.randomUUID();
        } else {
            return UUID.nameUUIDFromBytes(device_id.getBytes(StandardCharsets.UTF_8));
        }
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public String toString() {
        // Prints only the session id and leaves out the token and username.
        return "MeridianUserSession{" +
                "sessionId='" + sessionId + '\'' +
                '}';
    }
}
