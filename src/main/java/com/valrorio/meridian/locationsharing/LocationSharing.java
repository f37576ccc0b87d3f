/*
 * One process-wide instance holds the current user and the app key. While posting, it also holds a
 * MeridianLocationManager whose fixes go to postLocation. Every server call goes through send,
 * which builds a SharingRequest with Basic headers for the given user, a parser for the JSON
 * answer and a Callback; a null callback drops the outcome. Posting can start only after a keyed
 * user has been set (setCurrentUser or updateUser) and an app key has been given (initWithAppKey).
 */
package com.valrorio.meridian.locationsharing;

import android.Manifest;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Base64;

import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.location.MeridianLocation;
import com.valrorio.meridian.location.MeridianLocationManager;
import com.valrorio.meridian.requests.MeridianRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Location sharing: the client of the server's sharing calls (under /api/sharing, as the current
 * sharing user with HTTP Basic credentials: its key and password), and the posting of this device's
 * fixes (MeridianLocationManager) to the server while sharing is on. Listeners hear when posting
 * starts and stops and when the friends list is fetched. Callbacks run on the main thread.
 */
public class LocationSharing {

    /**
     * Every registered listener is called in the order it was added, for each event.
     */
    public interface Listener {
        void onFriendsUpdated(List<Friend> friends);

        void onPostingLocationUpdatesStarted();

        void onPostingLocationUpdatesStopped();
    }

    /**
     * Result handler for one server call; T is what that call's parser returns.
     */
    public interface Callback<T> {
        void onSuccess(T result);

        void onError(LocationSharingException e);
    }

    /** Stops posting when the stop PendingIntent is sent. */
    public static class StopReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Works on the shared instance, so the broadcast stops the posting that
            // startPostingLocationUpdates began. The receiver must be declared in the manifest for
            // the PendingIntent to reach it.
            LocationSharing.shared().stopPostingLocationUpdates(context);
        }
    }

    /**
     * Created lazily by shared() and never replaced.
     */
    private static LocationSharing shared;

    /**
     * Copy-on-write lets a listener add or remove listeners from inside a callback without a
     * ConcurrentModificationException while the list is being walked.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    /**
     * While this is null, calls that need credentials are sent with no Authorization header.
     */
    private User currentUser;
    private EditorKey appKey;
    /**
     * Non-null exactly while posting; isUploadingServiceRunning reads it.
     */
    private MeridianLocationManager locationManager;

    public static LocationSharing shared() {
        if (shared == null) {
            shared = new LocationSharing();
        }
        return shared;
    }

    public static void initWithAppKey(EditorKey appKey) {
        shared().setAppKey(appKey);
    }

    /** The location (app) whose maps the posted fixes are on. */
    public void setAppKey(EditorKey appKey) {
        this.appKey = appKey;
    }

    public void addListener(Listener listener) {
        // A listener already in the list is not added twice, so it hears each event once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public User getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(User user) {
        this.currentUser = user;
    }

    public boolean isUploadingServiceRunning() {
        return locationManager != null;
    }

    /**
     * Starts posting this device's fixes as the current user. False when it can't start: there is
     * no current user or no location (app key) to place the fixes on, or no permission to locate
     * the device.
     */
    public boolean startPostingLocationUpdates(Context context) {
        // Either fine or coarse permission is enough. A missing user or app key refuses before any
        // permission is checked.
        if (currentUser == null || appKey == null
                || (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            return false;
        }
        // When posting is already running, this returns true without making a second manager and
        // without telling the listeners again.
        if (locationManager == null) {
            // appKey is read here, so changing it later has no effect until posting is stopped and
            // started again.
            locationManager = new MeridianLocationManager(context.getApplicationContext(), appKey, new MeridianLocationManager.LocationUpdateListener() {
                @Override
                public void onLocationUpdate(MeridianLocation location) {
                    // Only fixes are acted on; the other callbacks are empty.
                    postLocation(location);
                }

                @Override
                public void onLocationError(Throwable error) {
                }

                @Override
                public void onEnableBluetoothRequest() {
                }

                @Override
                public void onEnableGPSRequest() {
                }

                @Override
                public void onEnableWiFiRequest() {
                }
            });
            locationManager.startListeningForLocation();
            for (Listener listener : listeners) {
                listener.onPostingLocationUpdatesStarted();
            }
        }
        return true;
    }

    /** Stops posting, and tells the server this user no longer shares. */
    public void stopPostingLocationUpdates(Context context) {
        if (locationManager == null) {
            return;
        }
        // The field is cleared before any network call, so a second stop returns at once and
        // isUploadingServiceRunning turns false right away.
        locationManager.stopListeningForLocation();
        locationManager = null;
        if (currentUser != null) {
            // No callback is given, so a failure of this DELETE is not reported; the listeners
            // hear of the stop either way.
            send(Request.Method.DELETE, "/api/sharing/location", null, currentUser, json -> null, null);
        }
        for (Listener listener : listeners) {
            listener.onPostingLocationUpdatesStopped();
        }
    }

    /** Sent (as a broadcast) it stops posting. */
    public PendingIntent getStopPendingIntent(Context context) {
        Intent intent = new Intent(context, StopReceiver.class);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call return the same PendingIntent.
        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** The current user's friends; listeners hear the list too. */
    public void getFriends(final Callback<List<Friend>> callback) {
        // The friends are read from the answer's "results" array, one Friend for each element.
        send(Request.Method.GET, "/api/sharing/friends", null, currentUser, json -> {
            List<Friend> friends = new ArrayList<>();
            JSONArray results = json.getJSONArray("results");
            for (int i = 0; i < results.length(); i++) {
                friends.add(Friend.fromJSON(results.getJSONObject(i)));
            }
            return friends;
        }, new Callback<List<Friend>>() {
            @Override
            public void onSuccess(List<Friend> friends) {
                // The caller hears first, then each listener gets the same list. Unlike the calls
                // that check for null, this callback must not be null.
                callback.onSuccess(friends);
                for (Listener listener : listeners) {
                    listener.onFriendsUpdated(friends);
                }
            }

            @Override
            public void onError(LocationSharingException e) {
                callback.onError(e);
            }
        });
    }

    /** The current user's invites that nobody has accepted yet. */
    public void getInvites(Callback<List<Invite>> callback) {
        // Same shape as getFriends, but the listeners are not told.
        send(Request.Method.GET, "/api/sharing/invites", null, currentUser, json -> {
            List<Invite> invites = new ArrayList<>();
            JSONArray results = json.getJSONArray("results");
            for (int i = 0; i < results.length(); i++) {
                invites.add(Invite.fromJSON(results.getJSONObject(i)));
            }
            return invites;
        }, callback);
    }

    /** Accepts another user's invite: the inviter, now a friend, is the result. */
    public void acceptInvite(String inviteKey, Callback<Friend> callback) {
        // Uri.encode escapes the key, so a slash or a space in it can't change the path.
        send(Request.Method.POST, "/api/sharing/invites/" + Uri.encode(inviteKey) + "/accept", null, currentUser,
                Friend::fromJSON, callback);
    }

    /** The callback may be null. */
    public void removeFriend(String friendKey, Callback<Void> callback) {
        send(Request.Method.DELETE, "/api/sharing/friends/" + Uri.encode(friendKey), null, currentUser, json -> null, callback);
    }

    /**
     * Signs the user in again with its key and password and stores its name and photo, or creates
     * it when it has no key yet. The server's copy becomes the current user.
     */
    public void updateUser(final User user, final Callback<User> callback) {
        Map<String, Object> body = new HashMap<>();
        // Unset fields are left out of the body rather than sent as null.
        putIfSet(body, "full_name", user.getFullName());
        putIfSet(body, "photo_url", user.getPhotoURL());
        putIfSet(body, "password", user.getPassword());
        // A user without a key is not on the server yet, so it is created by POST without
        // credentials. A user with a key is updated by PUT to users/me, signed with its own key
        // and password rather than the current user's.
        boolean create = user.getKey() == null;
        send(create ? Request.Method.POST : Request.Method.PUT, create ? "/api/sharing/users" : "/api/sharing/users/me",
                new JSONObject(body), create ? null : user, json -> {
                    User updated = new User();
                    // getString throws when the answer has no key, so such an answer fails to
                    // parse instead of giving a user without a key.
                    updated.setKey(json.getString("key"));
                    updated.setFullName(json.optString("full_name", null));
                    updated.setPhotoURL(json.optString("photo_url", null));
                    // The password is carried over from the passed user, because the answer's
                    // password is not read; without it the new current user could not sign later
                    // calls.
                    updated.setPassword(user.getPassword());
                    return updated;
                }, new Callback<User>() {
                    @Override
                    public void onSuccess(User updated) {
                        // The server's copy replaces the current user before the caller hears, so
                        // the callback already sees it as current.
                        setCurrentUser(updated);
                        if (callback != null) {
                            callback.onSuccess(updated);
                        }
                    }

                    @Override
                    public void onError(LocationSharingException e) {
                        if (callback != null) {
                            callback.onError(e);
                        }
                    }
                });
    }

    /** Stops posting and deletes the current user on the server. The callback may be null. */
    public void deleteProfile(Context context, final Callback<Void> callback) {
        // Posting stops while the user is still set, so the location DELETE is still signed before
        // the profile goes.
        stopPostingLocationUpdates(context);
        send(Request.Method.DELETE, "/api/sharing/users/me", null, currentUser, json -> null, new Callback<Void>() {
            @Override
            public void onSuccess(Void result) {
                // The current user is cleared only on success. After a failure it stays set, and
                // posting stays stopped.
                setCurrentUser(null);
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onError(LocationSharingException e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });
    }

    /** The current user's credentials for the sharing calls, or none without a user. */
    public Map<String, String> getAuthorizationHeaders() {
        return authorization(currentUser);
    }

    private void postLocation(MeridianLocation location) {
        // A fix with no map key is not posted, since the body needs the map id.
        if (currentUser == null || location == null || location.getMapKey() == null) {
            return;
        }
        Map<String, Object> body = new HashMap<>();
        body.put("map", location.getMapKey().getId());
        // The app is the map key's parent id, and it is left out when the map key has no parent.
        putIfSet(body, "app", location.getMapKey().getParent() != null ? location.getMapKey().getParent().getId() : null);
        // The float coordinates are widened to double for the JSON body.
        body.put("x", (double) location.getX());
        body.put("y", (double) location.getY());
        // Rebuilds the fix's own time from its age: a fix taken 1500 ms before this line gives now
        // minus 1500, the time it was taken, not the time it was posted.
        body.put("timestamp", System.currentTimeMillis() - location.getAgeMillis());
        send(Request.Method.POST, "/api/sharing/location", new JSONObject(body), currentUser, json -> null, null);
    }

    private static void putIfSet(Map<String, Object> map, String name, String value) {
        if (value != null) {
            map.put(name, value);
        }
    }

    private static Map<String, String> authorization(User user) {
        // Without a user or a key there are no headers at all, as when creating a user.
        if (user == null || user.getKey() == null) {
            return null;
        }
        // The header is "Basic " plus the Base64 of "key:password" in UTF-8, and a null password
        // is sent as an empty one. NO_WRAP keeps Base64 from adding line breaks, which a header
        // value can't hold.
        String credentials = user.getKey() + ":" + (user.getPassword() != null ? user.getPassword() : "");
        return Collections.singletonMap("Authorization",
                "Basic " + Base64.encodeToString(credentials.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
    }

    /**
     * Both listeners pass the outcome on only when a callback was given. Errors are first turned
     * into a LocationSharingException that carries the server's code and message.
     */
    private static <T> void send(int method, String path, JSONObject body, User user, Parser<T> parser, final Callback<T> callback) {
        new SharingRequest<>(method, path, body, authorization(user), parser)
                .setListener(result -> {
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                })
                .setErrorListener(error -> {
                    if (callback != null) {
                        callback.onError(LocationSharingException.fromError(error));
                    }
                })
                .sendRequest();
    }

    /**
     * Unlike a plain function, parse may throw JSONException when the answer is malformed.
     */
    private interface Parser<T> {
        T parse(JSONObject json) throws JSONException;
    }

    /**
     * Adapts send's fixed arguments to the hooks of MeridianRequest; each instance serves one
     * call.
     */
    private static class SharingRequest<T> extends MeridianRequest<T> {
        private final int method;
        private final String path;
        private final JSONObject body;
        private final Map<String, String> headers;
        private final Parser<T> parser;

        SharingRequest(int method, String path, JSONObject body, Map<String, String> headers, Parser<T> parser) {
            this.method = method;
            this.path = path;
            this.body = body;
            this.headers = headers;
            this.parser = parser;
        }

        @Override
        protected String getPath() {
            return path;
        }

        @Override
        protected T parse(JSONObject response) throws JSONException {
            return parser.parse(response);
        }

        @Override
        protected int getMethod() {
            return method;
        }

        @Override
        protected JSONObject getBody() {
            return body;
        }

        @Override
        protected Map<String, String> getHeaders() {
            return headers;
        }
    }
}
