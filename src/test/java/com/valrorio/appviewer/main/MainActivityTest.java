/*
 * Robolectric tests of which bottom tabs and screens the main screen offers. tabs() reads the
 * navigation menu's item ids in order. shown() idles the looper before reading the container
 * fragment, so each test can compare an exact tab list and the fragment each selection produces. A
 * location with sharing is compared with one without, and a run without SKUs checks the refusal
 * dialog. The last test swaps in an older-dated configuration and checks that resuming reloads it.
 */
package com.valrorio.appviewer.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.Menu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.valrorio.appviewer.AppTest;
import com.valrorio.appviewer.MeridianApplication;
import com.valrorio.appviewer.R;
import com.valrorio.appviewer.activities.MainActivity;
import com.valrorio.appviewer.activities.MapFragment;
import com.valrorio.appviewer.activities.ProfileFragment;
import com.valrorio.appviewer.activities.ShowLocationsActivity;
import com.valrorio.appviewer.app.AppConfig;
import com.valrorio.meridian.Meridian;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.json.JSONObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.friends.FriendsFragment;
import app.friends.TriggersFragment;

/** J14: the main screen shows the tabs the location's configuration and SKUs allow. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The ids come back in menu order, so comparing lists checks both which tabs exist and the
     * order they appear in.
     */
    private static List<Integer> tabs(MainActivity activity) {
        Menu menu = ((BottomNavigationView) activity.findViewById(R.id.navigation)).getMenu();
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            ids.add(menu.getItem(i).getItemId());
        }
        return ids;
    }

    private static Fragment shown(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void withoutSkusTheLocationIsRefusedAndTheListOpens() {
        signInAsAda();
        // The locations list is opened and its saved locations loaded before the main screen opens
        // with no SKUs at all.
        Robolectric.buildActivity(ShowLocationsActivity.class).setup();
        await(() -> MeridianApplication.getSavedLocations() != null);
        MainActivity activity = openMain("4100000000000001");
        // idleFor advances the looper clock by 200 ms, so a dialog posted with a delay is shown. A
        // plain idle() would run only the tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.app_missing_skus),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Accepting the refusal dialog leads to the locations list being started.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShowLocationsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void grantedSkusShowTheAllowedTabsAndTheirScreens() {
        signInAsAda();
        MainActivity activity = openMain("4100000000000001", Meridian.SKU_MAPS, Meridian.SKU_BLUE_DOT);
        // With maps and positioning granted for this location, four tabs appear in this order, and
        // the map screen is shown first.
        assertEquals(Arrays.asList(R.id.maps_item, R.id.friends_item, R.id.triggers_item, R.id.profile_item), tabs(activity));
        assertTrue(shown(activity) instanceof MapFragment);

        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        // Each selection replaces the container's fragment. Returning to maps at the end checks
        // that the map screen can be shown again after it was left.
        navigation.setSelectedItemId(R.id.friends_item);
        assertTrue(shown(activity) instanceof FriendsFragment);
        navigation.setSelectedItemId(R.id.triggers_item);
        assertTrue(shown(activity) instanceof TriggersFragment);
        navigation.setSelectedItemId(R.id.profile_item);
        assertTrue(shown(activity) instanceof ProfileFragment);
        navigation.setSelectedItemId(R.id.maps_item);
        assertTrue(shown(activity) instanceof MapFragment);
    }

    @Test
    public void aLocationWithoutSharingHasNoFriendsOrProfileTabs() {
        signInAsAda();
        MainActivity activity = openMain("4100000000000002", Meridian.SKU_MAPS, Meridian.SKU_BLUE_DOT);
        // The SKUs are the same as in the previous test, so the missing friends and profile tabs
        // come from this location's configuration.
        assertEquals(Arrays.asList(R.id.maps_item, R.id.triggers_item), tabs(activity));
    }

    /** J16: a location changed on the server since it was loaded is reloaded on resume. */
    @Test
    public void changedLocationIsReloadedOnResume() throws Exception {
        signInAsAda();
        openMain("4100000000000001", Meridian.SKU_MAPS);
        // The copy loaded earlier predates the server's.
        AppConfig loaded = MeridianApplication.getConfig();
        // Round-tripping through toJson and a new JSONObject gives a copy whose only change is an
        // earlier modified_date.
        MeridianApplication.setCurrentApp(new AppConfig(new JSONObject(loaded.toJson().toString())
                .put("modified_date", "2023-12-01T09:00:00Z")));
        // A pause and resume runs the freshness check, and the toast names the location being
        // updated.
        mainScreen.pause().resume();
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.updating_location, "Harbour Museum Main Hall"), ShadowToast.getTextOfLatestToast());
        // The reload is complete once the stored modified_date carries the server's newer value.
        // Idling then runs the restart of the main screen.
        await(() -> MeridianApplication.getConfig().toJson().optString("modified_date").startsWith("2024"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
