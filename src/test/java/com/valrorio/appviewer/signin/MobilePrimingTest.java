/*
 * Walks the first-run priming screen's two-page pager. Each tap on continue makes the screen
 * request a permission. The helper grants it as the system would and feeds the result back, and
 * the pager then advances. After a signed-in launch, the start screen routes to this screen
 * because the first-run flag is still set. The test checks the fine-location request on page one,
 * a request that includes BLUETOOTH_SCAN on page two, the hand-off to the location list, and that
 * the first-run flag ends up cleared.
 */
package com.valrorio.appviewer.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.valrorio.appviewer.R;
import com.valrorio.appviewer.activities.MobilePrimingActivity;
import com.valrorio.appviewer.activities.ShowLocationsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/** J7: the first run's two pages ask for location, then Bluetooth, then open the list. */
@RunWith(RobolectricTestRunner.class)
public class MobilePrimingTest extends SignInTestBase {

    /** Taps continue and answers the permission request it makes as the user would: allow. */
    private static ShadowActivity.PermissionsRequest continueAndAllow(MobilePrimingActivity activity) {
        activity.findViewById(R.id.continue_button).performClick();
        // Robolectric records the request instead of showing a system prompt, so the helper reads
        // it back to learn the permissions and request code the screen used.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Granting them on the application shadow makes later permission checks agree with the
        // result delivered below.
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        // One PERMISSION_GRANTED per requested permission, so a request for two permissions gets
        // two entries, matching requestedPermissions index for index.
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // The activity receives the answer through its own callback, with the request's own code,
        // as the system would deliver it.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        // Idling lets the page change, or the next activity start, that the callback posted run
        // before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return request;
    }

    @Test
    public void pagesAskForLocationThenBluetoothThenOpenTheList() {
        signInAsAda();
        // With a session present and the first-run flag still set, the start screen hands off to
        // the priming screen instead of the list.
        launch(null);
        Intent priming = nextStarted();
        assertEquals(MobilePrimingActivity.class.getName(), startedClass(priming));
        MobilePrimingActivity activity = Robolectric.buildActivity(MobilePrimingActivity.class, priming).setup().get();
        ViewPager pager = activity.findViewById(R.id.pager_introduction);
        assertEquals(0, pager.getCurrentItem());

        ShadowActivity.PermissionsRequest location = continueAndAllow(activity);
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION), Arrays.asList(location.requestedPermissions));
        assertEquals(1, pager.getCurrentItem());

        ShadowActivity.PermissionsRequest bluetooth = continueAndAllow(activity);
        // Checked with contains because the Bluetooth page's request may carry more than one
        // permission.
        assertTrue(Arrays.asList(bluetooth.requestedPermissions).contains(Manifest.permission.BLUETOOTH_SCAN));
        assertEquals(ShowLocationsActivity.class.getName(), startedClass(nextStarted()));
        assertFalse(prefs().isFirstTimeUserExperience());
    }
}
