package com.valrorio.meridian.locationsharing;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Location sharing: the current sharing user, and whether this device's location is being posted.
 * Listeners hear when posting starts and stops and when the friends list changes.
 */
public class LocationSharing {

    public interface Listener {
        void onFriendsUpdated(List friends);

        void onPostingLocationUpdatesStarted();

        void onPostingLocationUpdatesStopped();
    }

    private static LocationSharing shared;

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private User currentUser;
    private boolean posting;

    public static LocationSharing shared() {
        if (shared == null) {
            shared = new LocationSharing();
        }
        return shared;
    }

    public void addListener(Listener listener) {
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
        return posting;
    }

    public void startPostingLocationUpdates(Context context) {
        if (posting || currentUser == null) {
            return;
        }
        posting = true;
        for (Listener listener : listeners) {
            listener.onPostingLocationUpdatesStarted();
        }
    }

    public void stopPostingLocationUpdates(Context context) {
        if (!posting) {
            return;
        }
        posting = false;
        for (Listener listener : listeners) {
            listener.onPostingLocationUpdatesStopped();
        }
    }
}
