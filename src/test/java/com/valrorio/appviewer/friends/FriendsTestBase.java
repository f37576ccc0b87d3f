/*
 * Base class for the friends tests: it opens the main screen for one location before each test and
 * collects what the screens post. The @Before method signs in, grants fine location, registers
 * this object on the default EventBus and keeps the MainActivity in main. The two subscribers
 * append links and location change requests to posted in arrival order, so tests inspect its last
 * element. The server helpers call LocationSharing with callbacks that fill an AtomicReference,
 * then wait until it is set. The view helpers select tabs and read rows.
 */
package com.valrorio.appviewer.friends;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.valrorio.appviewer.AppTest;
import com.valrorio.appviewer.MeridianApplication;
import com.valrorio.appviewer.R;
import com.valrorio.appviewer.activities.MainActivity;
import com.valrorio.appviewer.events.LinkEventPoster;
import com.valrorio.appviewer.events.LocationChangeRequest;
import com.valrorio.appviewer.requests.CreateInviteRequest;
import com.valrorio.appviewer.utils.WhitelabelPrefsManager;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.locationsharing.Friend;
import com.valrorio.meridian.locationsharing.Invite;
import com.valrorio.meridian.locationsharing.LocationSharing;
import com.valrorio.meridian.locationsharing.LocationSharingException;
import com.valrorio.meridian.locationsharing.User;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.friends.FriendsFragment;

/**
 * Friends tests: signed in (app session) with the device's location allowed, on the main screen of
 * the Harbour Museum location, which shares locations; its tabs and links open the screens. The
 * links and location changes that screens post are collected.
 */
public abstract class FriendsTestBase extends AppTest {

    /**
     * The id of the location the main screen opens; FriendsTest expects it inside invite URLs and
     * passes it again when the app restarts.
     */
    static final String APP_ID = "4100000000000001";

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds Link objects and LocationChangeRequest objects together, so callers must cast the last
     * element to the type they expect.
     */
    final List<Object> posted = new ArrayList<>();
    MainActivity main;

    @Before
    public void openLocation() {
        signInAsAda();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Registering is what delivers posted events to the two subscriber methods; without it
        // posted stays empty.
        EventBus.getDefault().register(this);
        main = openMain(APP_ID, Meridian.SKU_MAPS);
    }

    @Subscribe
    public void onLink(LinkEventPoster event) {
        // By EventBus's default thread mode, delivery runs on the thread that posts the event.
        posted.add(event.getLink());
    }

    @Subscribe
    public void onLocationChange(LocationChangeRequest request) {
        posted.add(request);
    }

    /** The screen the main screen's tab shows once the user picks the tab. */
    <F extends Fragment> F tab(int item) {
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(item);
        // shown idles the main looper, so the fragment transaction started by selecting the tab
        // has been committed before the container is read.
        return shown();
    }

    /** The screen the main screen shows. */
    @SuppressWarnings("unchecked")
    <F extends Fragment> F shown() {
        shadowOf(Looper.getMainLooper()).idle();
        // The cast is unchecked, so a caller expecting the wrong fragment type fails with
        // ClassCastException where it assigns the result.
        return (F) main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Makes the user this device's sharing user, as the profile screen stores it. */
    static User signInSharing(User user) {
        // Setting both the in-memory user and the stored one matches what the profile screen
        // saves, so either view of the user agrees.
        LocationSharing.shared().setCurrentUser(user);
        WhitelabelPrefsManager.getSharedInstance().setFriendsUser(user);
        return user;
    }

    /**
     * Builds a user object only on the device; newSharingUser passes a null key and then uses the
     * user returned by the callback instead of this one.
     */
    static User user(String key, String name, String password) {
        User user = new User();
        user.setKey(key);
        user.setFullName(name);
        user.setPassword(password);
        return user;
    }

    /** A new sharing user on the server (through LocationSharing.updateUser), now the current one. */
    static User newSharingUser(String name) {
        AtomicReference<User> created = new AtomicReference<>();
        // The password is "pw-" followed by the name's hashCode, so the same name always produces
        // the same password.
        LocationSharing.shared().updateUser(user(null, name, "pw-" + name.hashCode()), callback(created));
        await(() -> created.get() != null);
        return signInSharing(created.get());
    }

    /** The invite the current sharing user creates. */
    static Invite newInvite() {
        AtomicReference<Invite> invite = new AtomicReference<>();
        // The request is made for the current sharing user, so callers must first make the
        // intended inviter current.
        new CreateInviteRequest.Builder().setListener(invite::set).build().sendRequest();
        await(() -> invite.get() != null);
        return invite.get();
    }

    /** Two new sharing users who are friends (the second accepted the first's invite); the second is current. */
    static User[] newFriends(String inviter, String invitee) {
        // The order matters: the invite must be created while the first user is current, and
        // accepted after the second user becomes current.
        User first = newSharingUser(inviter);
        Invite invite = newInvite();
        User second = newSharingUser(invitee);
        AtomicReference<Friend> friend = new AtomicReference<>();
        LocationSharing.shared().acceptInvite(invite.getKey(), callback(friend));
        await(() -> friend.get() != null);
        return new User[]{first, second};
    }

    /** The friends of the user as the server tells them to that user. */
    static List<Friend> friendsOf(User user) {
        // A separate LocationSharing instance asks as the given user without changing the shared
        // instance's current user.
        LocationSharing client = new LocationSharing();
        client.setCurrentUser(user);
        AtomicReference<List<Friend>> friends = new AtomicReference<>();
        client.getFriends(callback(friends));
        await(() -> friends.get() != null);
        return friends.get();
    }

    /**
     * Each success stores the value for the caller's wait, and any error throws an AssertionError
     * carrying the server's message instead of leaving the reference empty.
     */
    static <T> LocationSharing.Callback<T> callback(AtomicReference<T> result) {
        return new LocationSharing.Callback<T>() {
            @Override
            public void onSuccess(T value) {
                result.set(value);
            }

            @Override
            public void onError(LocationSharingException e) {
                throw new AssertionError(e.getErrorMessage());
            }
        };
    }

    static TextView message(FriendsFragment friends) {
        return friends.requireView().findViewById(R.id.friends_error_message);
    }

    static RecyclerView list(FriendsFragment friends) {
        return friends.requireView().findViewById(R.id.friends_list);
    }

    /** The row at the position, bound as the list binds it. */
    @SuppressWarnings("unchecked")
    static View row(FriendsFragment friends, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list(friends).getAdapter();
        // Creating and binding a fresh holder reads a row without depending on the RecyclerView
        // having laid it out.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list(friends), adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    static String rowText(FriendsFragment friends, int position) {
        View row = row(friends, position);
        TextView name = row.findViewById(R.id.friends_list_item_name);
        // Section header rows have no name view, so their text is read from the section name view
        // instead.
        return name != null ? name.getText().toString() : ((TextView) row.findViewById(R.id.fel_section_name)).getText().toString();
    }

    /** Starts posting for the open location, as the main screen does when it starts. */
    void startSharing() {
        // The app key is set before posting starts, and the assertion fails the test when
        // startPostingLocationUpdates returns false.
        LocationSharing.shared().setAppKey(MeridianApplication.getAppEditorKey());
        assertTrue(LocationSharing.shared().startPostingLocationUpdates(app));
    }
}
