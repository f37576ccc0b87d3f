/*
 * Robolectric tests of the main screen's drawer. Each test signs in and opens the main screen for
 * one location, with the maps and positioning SKUs, through open(). It then drives the drawer's
 * views directly. The search and recent-row tests end in a location switch that finishes
 * asynchronously, so they wait for the switch and then take the activity it started from the
 * shadow application. The logout test checks that session state is cleared in every holder: the
 * application, the SDK, location sharing and the preferences. It also checks that the startup
 * screen opens and the main screen finishes.
 */
package com.valrorio.appviewer.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.valrorio.appviewer.AppTest;
import com.valrorio.appviewer.MeridianApplication;
import com.valrorio.appviewer.R;
import com.valrorio.appviewer.activities.MainActivity;
import com.valrorio.appviewer.activities.StartupActivity;
import com.valrorio.appviewer.utils.WhitelabelPrefsManager;
import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.locationsharing.LocationSharing;
import com.valrorio.meridian.locationsharing.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J12 and J13: MainActivity's drawer switches location, reopens the recent one and logs out. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest extends AppTest {

    /**
     * The shadow of this application records every activity started, so the tests read started
     * intents here instead of from the activity.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Every test starts from this one location and SKU set, so changing them changes which drawer
     * rows and tabs the tests see.
     */
    private MainActivity open() {
        signInAsAda();
        return openMain("4100000000000001", Meridian.SKU_MAPS, Meridian.SKU_BLUE_DOT);
    }

    /** Waits for the location switch to load and returns the main screen it asks for. */
    private Intent switched(String id) {
        // The looper is drained only after the app id matches, so the start posted by the switch
        // has run before the started-intent queue is read.
        await(() -> id.equals(MeridianApplication.getAppId()));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void searchFindsALocationAndTappingSwitchesToIt() {
        MainActivity activity = open();
        ((SearchView) activity.findViewById(R.id.drawer_search_view)).setQuery("library", false);
        // The query is set without being submitted, so the drawer's list is filtered and contains
        // the library row that locationRow finds and taps.
        locationRow(activity, "Northfield Library").performClick();

        // This id differs from the one open() used, which shows that the tap really switched
        // locations.
        Intent main = switched("4100000000000003");
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("Northfield Library", MeridianApplication.getConfig().getName());
    }

    @Test
    public void recentRowReopensTheLastLocation() {
        // The permission and a simulated GPS fix must exist before open() builds the drawer, or
        // the recent row would have no device position to measure its distance from.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.5049);
        fix.setLongitude(-0.0741);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        MainActivity activity = open();
        ViewGroup items = activity.findViewById(R.id.drawer_items_list);
        // Row 1 is the "recent" header and row 2 is the location that open() itself opened. With
        // the simulated fix, that row's distance reads "0.1 mi".
        assertEquals(activity.getString(R.string.recent), ((TextView) items.getChildAt(1)).getText().toString());
        TextView name = items.getChildAt(2).findViewById(R.id.menu_location_name);
        assertEquals("Harbour Museum Main Hall", name.getText().toString());
        assertEquals("0.1 mi", ((TextView) items.getChildAt(2).findViewById(R.id.menu_location_distance)).getText().toString());
        items.getChildAt(2).performClick();

        // The one-element array lets the lambda store the intent it polled, because locals
        // captured by a lambda must be effectively final. Each poll fetches and tests in one step.
        Intent[] main = new Intent[1];
        await(() -> (main[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), main[0].getComponent().getClassName());
        // The app id is still the one opened at the start, because the recent row reopens the same
        // location.
        assertEquals("4100000000000001", MeridianApplication.getAppId());
    }

    @Test
    public void logoutClearsTheSessionStopsSharingAndSignsOut() {
        MainActivity activity = open();
        // The same sharing user is stored in both the preferences and location sharing, so the
        // assertions below show that logout clears each place separately.
        User user = new User();
        user.setKey("ada-sharing");
        WhitelabelPrefsManager.getSharedInstance().setFriendsUser(user);
        LocationSharing.shared().setCurrentUser(user);
        ViewGroup logout = activity.findViewById(R.id.logout_item_list);
        // Child 1 of the logout list is the row holding the logout text. Asserting that text first
        // guards against clicking the wrong row.
        TextView text = logout.getChildAt(1).findViewById(R.id.menu_text);
        assertEquals(activity.getString(R.string.logout), text.getText().toString());
        logout.getChildAt(1).performClick();
        // Drain the looper so the work the click posted, including the start of the startup
        // screen, has run before any state is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(MeridianApplication.getUserSession());
        assertNull(Meridian.getShared().getEditorToken());
        assertNull(MeridianApplication.getConfig());
        assertNull(LocationSharing.shared().getCurrentUser());
        assertNull(WhitelabelPrefsManager.getSharedInstance().getFriendsUser());
        // Logout starts the startup screen and finishes the main screen as well.
        assertEquals(StartupActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
