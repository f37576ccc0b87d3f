/*
 * Tests sharing the device's location and showing a friend from the list on the map. The first
 * test starts sharing through the invite action and simulates a GPS fix. It checks what a friend
 * sees on the server, then drives the service's notification through its pause action. The second
 * test picks options from a friend row's dialog and checks the links and location change requests
 * collected in posted, along with the friend marker on the opened map. friendsTab and pick wrap
 * the repeated select, wait and tap steps.
 */
package com.valrorio.appviewer.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import androidx.appcompat.app.AlertDialog;

import com.valrorio.appviewer.R;
import com.valrorio.appviewer.activities.MapFragment;
import com.valrorio.appviewer.events.LocationChangeRequest;
import com.valrorio.appviewer.models.Link;
import com.valrorio.appviewer.services.LocationSharingService;
import com.valrorio.meridian.locationsharing.Friend;
import com.valrorio.meridian.locationsharing.LocationSharing;
import com.valrorio.meridian.locationsharing.User;
import com.valrorio.meridian.maps.MapView;
import com.valrorio.meridian.maps.mapSheet.FriendMarker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import app.friends.FriendsFragment;

/** J31 sharing my location, J32 a friend on the map. */
@RunWith(RobolectricTestRunner.class)
public class SharingTest extends FriendsTestBase {

    @Test
    public void sharingPostsFixesUntilPaused() {
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider must be enabled for the simulated fix to reach listeners on that
        // provider.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        User[] pair = newFriends("Mia Stone", "Leo Quinn");
        // newFriends leaves the invitee current, so the inviter is made current again; the inviter
        // then posts, and the invitee reads the result.
        signInSharing(pair[0]);
        FriendsFragment friends = tab(R.id.friends_item);
        assertEquals(app.getString(R.string.friends_location_sharing_message_sharing_off), message(friends).getText().toString());

        // Sharing an invite starts sharing; a fix 30 m east and 20 m south of the main hall's corner is posted.
        friends.onOptionsItemSelected(new RoboMenuItem(R.id.action_invite));
        // The invite action starts the upload service as well as sharing the invite, and the wait
        // covers its asynchronous start.
        await(() -> LocationSharing.shared().isUploadingServiceRunning());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.50582);
        fix.setLongitude(-0.07557);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locations).simulateLocation(fix);
        // The invitee's only friend is the inviter, whose location stays null until the server has
        // received the fix.
        await(() -> friendsOf(pair[1]).get(0).getLocation() != null);
        Friend mia = friendsOf(pair[1]).get(0);
        assertTrue(mia.isSharing());
        assertEquals("5200000000000011", mia.getLocation().getMapKey().getId());
        // The tolerance of 5 accepts any x from 295 to 305.
        assertEquals(300, mia.getLocation().getX().floatValue(), 5);

        // The friends screen and the main screen both show the notification, each starting the service.
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each timer thread starts the service before it posts the notification: wait for both.
        await(() -> shadowOf(app).getAllStartedServices().size() == 2 && shadowOf(notifications).getNotification(1234321) != null);
        // getNextStartedService returns the earlier of the two recorded starts, and it must target
        // LocationSharingService.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LocationSharingService.class.getName(), started.getComponent().getClassName());
        Notification shown = shadowOf(notifications).getNotification(1234321);
        assertEquals(app.getString(R.string.friends_location_sharing_pause_sharing), shown.actions[0].title.toString());

        // The pause intent is the intent saved inside the first notification action's
        // PendingIntent.
        Intent pause = shadowOf(shown.actions[0].actionIntent).getSavedIntent();
        // The service is first created with its start intent, so the pause intent, with start id
        // 2, acts on a service that is already running.
        Robolectric.buildService(LocationSharingService.class, started).create().startCommand(0, 1);
        Robolectric.buildService(LocationSharingService.class, pause).create().startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(LocationSharing.shared().isUploadingServiceRunning());
        // Pausing stops uploads, cancels the notification and returns the friends screen to the
        // sharing-off message.
        assertNull(shadowOf(notifications).getNotification(1234321));
        assertEquals(app.getString(R.string.friends_location_sharing_message_sharing_off), message(friends).getText().toString());
        await(() -> !friendsOf(pair[1]).get(0).isSharing());
    }

    @Test
    public void locatedFriendOpensOnTheMapAndGetsDirections() {
        signInSharing(user("sh-ada", "Ada Byron", "lantern-9"));
        startSharing();
        // Option 0 on the first friend's row posts a SHOW_ON_MAP link carrying that friend's id
        // and map.
        pick(friendsTab(), 1, 0);
        Link shown = (Link) posted.get(posted.size() - 1);
        assertEquals(Link.Kind.SHOW_ON_MAP, shown.getKind());
        assertEquals("sh-ben", shown.getFriendId());
        assertEquals("5200000000000011", shown.getMapKey().getId());

        // The main screen opens the friend's map: the friend's marker is on it.
        MapFragment map = shown();
        MapView mapView = map.requireView().findViewById(com.valrorio.meridian.R.id.mr_map_view);
        // Markers are added asynchronously, so the test waits until one of them is a FriendMarker.
        await(() -> mapView.getMarkers().stream().anyMatch(FriendMarker.class::isInstance));
        FriendMarker marker = (FriendMarker) mapView.getMarkers().stream().filter(FriendMarker.class::isInstance).findFirst().get();
        assertEquals("sh-ben", marker.getFriendId());
        assertEquals(420, marker.getX());
        assertEquals(310, marker.getY());

        // Option 1 is directions: for a friend on a map of the open location, it posts a MAP link
        // whose destination is the friend's position.
        pick(friendsTab(), 1, 1);
        Link directions = (Link) posted.get(posted.size() - 1);
        assertEquals(Link.Kind.MAP, directions.getKind());
        assertEquals(420.5f, directions.getDestination().getX(), 0.01);
        assertEquals("5200000000000011", directions.getDestination().getMapKey().getId());

        // Omar is at another location: the app switches to it instead.
        pick(friendsTab(), 2, 1);
        // For a friend at another location, the same option posts a LocationChangeRequest for that
        // location's app key instead of a MAP link.
        assertEquals("4100000000000003", ((LocationChangeRequest) posted.get(posted.size() - 1)).getAppKey().getId());
    }

    /** The friends tab picked again (a link opened the map over it), once it lists the friends. */
    private FriendsFragment friendsTab() {
        FriendsFragment friends = tab(R.id.friends_item);
        // Five rows mean the list has reloaded fully, so the positions passed to pick point at the
        // same friends as before.
        await(() -> list(friends).getAdapter().getItemCount() == 5);
        return friends;
    }

    private void pick(FriendsFragment friends, int position, int option) {
        // The row click opens the options dialog; clicking an item selects that option, and idling
        // delivers what it posts.
        row(friends, position).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, option, option);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
