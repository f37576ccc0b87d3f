/*
 * Tests the friends screen and the profile screen against the location sharing server. Each test
 * builds its state through the base class helpers: a sharing user, invites or a friendship. It
 * then drives the main screen's tabs, menu actions, rows and dialogs, and checks the result in two
 * places: the views, and what the server reports through friendsOf. Because server replies arrive
 * asynchronously, each check waits on a condition. The links and location changes the screens post
 * are read back from the base class's posted list, using its last element.
 */
package com.valrorio.appviewer.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.R.id;
import com.valrorio.appviewer.MeridianApplication;
import com.valrorio.appviewer.R;
import com.valrorio.appviewer.activities.MainActivity;
import com.valrorio.appviewer.activities.ProfileFragment;
import com.valrorio.appviewer.events.LinkEventPoster;
import com.valrorio.appviewer.models.Link;
import com.valrorio.appviewer.utils.WhitelabelPrefsManager;
import com.valrorio.meridian.locationsharing.LocationSharing;
import com.valrorio.meridian.locationsharing.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.friends.FriendsFragment;
import app.util.UrlUtils;

/** J28 profile, J29 friends list, J30 invites (also by a link that starts the app). */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest extends FriendsTestBase {

    @Test
    public void profileCreatesTheSharingUser() {
        // No sharing user is stored yet, so the friends tab shows the message for having no
        // account.
        FriendsFragment friends = tab(R.id.friends_item);
        assertEquals(app.getString(R.string.friends_location_sharing_message_no_friend_user_no_accounts),
                message(friends).getText().toString());

        ProfileFragment profile = tab(R.id.profile_item);
        ((TextView) profile.requireView().findViewById(R.id.profile_name)).setText("Lena Park");
        ((TextView) profile.requireView().findViewById(R.id.profile_password)).setText("tide-4");
        // Saving creates the user asynchronously, so the test waits until LocationSharing reports
        // a current user before reading it.
        profile.requireView().findViewById(R.id.profile_save).performClick();
        await(() -> LocationSharing.shared().getCurrentUser() != null);
        User current = LocationSharing.shared().getCurrentUser();
        assertEquals("Lena Park", current.getFullName());
        // The stored friends user must carry the same key as the in-memory current user, or the
        // two would disagree after the app restarts.
        assertEquals(current.getKey(), WhitelabelPrefsManager.getSharedInstance().getFriendsUser().getKey());
        assertEquals(app.getString(R.string.profile_signed_in_as, "Lena Park"),
                ((TextView) profile.requireView().findViewById(R.id.profile_current_user)).getText().toString());
    }

    @Test
    public void friendsAreGroupedByLocation() {
        // This is an existing user with its correct password, and the friends list loads only
        // after startSharing.
        signInSharing(user("sh-ada", "Ada Byron", "lantern-9"));
        startSharing();
        FriendsFragment friends = tab(R.id.friends_item);
        // Five rows follow from the assertions below: a section header at 0, two friends at 1 and
        // 2, the offline header at 3 and one offline friend at 4.
        await(() -> list(friends).getAdapter().getItemCount() == 5);
        assertEquals(app.getString(R.string.section_friends_title), rowText(friends, 0));
        assertEquals("Ben Okafor", rowText(friends, 1));
        assertEquals("Omar Haddad", rowText(friends, 2));
        assertEquals(app.getString(R.string.friends_location_sharing_offline), rowText(friends, 3));
        assertEquals("Grace Lin", rowText(friends, 4));
    }

    @Test
    public void refusedPasswordClearsTheUserAndOpensTheProfile() {
        // The key exists but the password is refused, so the app must drop the user from memory
        // and from storage and stop the upload service.
        signInSharing(user("sh-ada", "Ada Byron", "not-her-password"));
        startSharing();
        tab(R.id.friends_item);
        await(() -> LocationSharing.shared().getCurrentUser() == null);
        assertNull(WhitelabelPrefsManager.getSharedInstance().getFriendsUser());
        assertFalse(LocationSharing.shared().isUploadingServiceRunning());
        assertEquals(app.getString(R.string.profile_invalid_credentials), ShadowToast.getTextOfLatestToast());
        // The refusal posts a PROFILE link, which the base class's subscriber appends last to
        // posted.
        assertEquals(Link.Kind.PROFILE, ((Link) posted.get(posted.size() - 1)).getKind());
    }

    @Test
    public void swipeReloadsTheInvites() {
        // A new user with no friends and no invites gives the no-friends message first.
        newSharingUser("Noor Friendless");
        startSharing();
        FriendsFragment friends = tab(R.id.friends_item);
        String noFriends = app.getString(R.string.friends_location_sharing_message_no_friends);
        await(() -> noFriends.equals(message(friends).getText().toString()));
        // The invite is created only after the first message has shown, so the later waiting
        // message can come only from the reload that swipe triggers.
        newInvite();
        swipe(friends);
        await(() -> app.getString(R.string.friends_location_sharing_message_waiting).equals(message(friends).getText().toString()));
    }

    @Test
    public void inviteIsSharedAndAcceptedWithUndo() {
        User inviter = newSharingUser("Ivy Moss");
        startSharing();
        FriendsFragment friends = tab(R.id.friends_item);
        friends.onOptionsItemSelected(new RoboMenuItem(R.id.action_invite));
        // Peeking first lets the wait succeed without consuming the intent, which
        // getNextStartedActivity then takes.
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        String text = ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The link is the last space-separated word of the share text, so everything after the
        // final space is taken as the URL.
        String url = text.substring(text.lastIndexOf(' ') + 1);
        assertTrue(url, url.startsWith("appviewer://meridian/sharing/locations/4100000000000001/invite/"));

        // The invitee opens the link: MainActivity hands its invite code to the friends screen.
        User invitee = newSharingUser("Jon Reed");
        // The invitee is now the current sharing user, so accepting this code makes the invitee
        // the inviter's friend.
        String code = UrlUtils.extractPathSegment(Uri.parse(url).getPath(), "invite");
        LinkEventPoster.create(Link.forInvite(code)).post();
        String welcome = app.getString(R.string.friends_location_sharing_is_now_friend, "Ivy Moss");
        await(() -> snackbarText(welcome) != null);
        // friendsOf asks the server as the invitee, so this checks the server's state rather than
        // the screen's.
        assertEquals("Ivy Moss", friendsOf(invitee).get(0).getFullName());

        // The snackbar's action undoes the acceptance, and the wait passes once the server no
        // longer lists any friend for the inviter.
        snackbarText(welcome).getRootView().findViewById(id.snackbar_action).performClick();
        await(() -> friendsOf(inviter).isEmpty());
    }

    @Test
    public void inviteLinkThatStartsTheAppIsAccepted() throws Exception {
        User inviter = newSharingUser("Kai Dunn");
        // The invite is created while the inviter is current; the next user then becomes the
        // current and stored sharing user.
        String code = newInvite().getKey();
        newSharingUser("Mia Stone");
        // The app starts afresh from the link: only what is stored stays.
        resetSingletons();
        // Clearing the held controller and running the application's onCreate again rebuild
        // startup state from what was stored.
        mainScreen = null;
        ((MeridianApplication) app).onCreate();
        openApp(APP_ID);
        // The invite URL is set as the data of the intent the app tried to start, so MainActivity
        // is built as if the link had launched it.
        Intent start = shadowOf(app).getNextStartedActivity()
                .setData(Uri.parse("appviewer://meridian/sharing/locations/" + APP_ID + "/invite/" + code));
        mainScreen = Robolectric.buildActivity(MainActivity.class, start).setup();
        main = mainScreen.get();
        await(() -> snackbarText(app.getString(R.string.friends_location_sharing_is_now_friend, "Kai Dunn")) != null);
        // The inviter's first friend is the user who was current when the app restarted.
        assertEquals("Mia Stone", friendsOf(inviter).get(0).getFullName());
    }

    @Test
    public void removingAFriendAsksFirst() {
        // The second user accepted the first's invite and is current, so the list holds two rows
        // with the friend at position 1.
        User[] pair = newFriends("Rosa Vale", "Tom Hart");
        startSharing();
        FriendsFragment friends = tab(R.id.friends_item);
        await(() -> list(friends).getAdapter().getItemCount() == 2);
        row(friends, 1).performClick();
        Dialog options = ShadowDialog.getLatestDialog();
        ((AlertDialog) options).getListView().performItemClick(null, 0, 0);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The friendship still exists before confirming, which shows that the removal waits for
        // the positive button.
        assertEquals(1, friendsOf(pair[1]).size());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After confirming, the server reports no friends for the inviter, and a success snackbar
        // follows.
        await(() -> friendsOf(pair[0]).isEmpty());
        await(() -> snackbarText(app.getString(R.string.friends_location_sharing_remove_success)) != null);
    }

    private void swipe(FriendsFragment friends) {
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout refresh = friends.requireView().findViewById(R.id.friends_refresh);
        try {
            // SwipeRefreshLayout gives no public way to fire its refresh listener, so the private
            // field is read and onRefresh is called as a pull gesture would.
            java.lang.reflect.Field listener = refresh.getClass().getDeclaredField("mListener");
            listener.setAccessible(true);
            ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        } catch (ReflectiveOperationException e) {
            // A missing field or denied access fails the test as an AssertionError instead of
            // skipping the swipe.
            throw new AssertionError(e);
        }
    }

    /** The shown snackbar's text view when it shows the text, else null. */
    private TextView snackbarText(String text) {
        // Idling the main looper first lets a snackbar that has already been posted reach the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        TextView view = main.findViewById(id.snackbar_text);
        // Returning null whenever the text differs lets an await retry until the expected snackbar
        // replaces any earlier one.
        return view != null && text.equals(view.getText().toString()) ? view : null;
    }
}
