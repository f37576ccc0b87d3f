/*
 * Tests opening a location from the location list. Tapping a row loads that location's
 * configuration asynchronously. On success the main screen starts and the location's id is stored
 * as the last location. On failure an error dialog shows, no configuration is kept and no activity
 * starts.
 */
package com.valrorio.appviewer.locations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.valrorio.appviewer.AppTest;
import com.valrorio.appviewer.MeridianApplication;
import com.valrorio.appviewer.R;
import com.valrorio.appviewer.activities.MainActivity;
import com.valrorio.appviewer.activities.ShowLocationsActivity;
import com.valrorio.appviewer.utils.WhitelabelPrefsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J11: tapping a location loads it and opens the main screen; an unknown one shows an error. */
@RunWith(RobolectricTestRunner.class)
public class OpenLocationTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void tappedLocationOpensTheMainScreen() {
        signInAsAda();
        ShowLocationsActivity activity = Robolectric.buildActivity(ShowLocationsActivity.class).setup().get();
        // locationRow finds the row by its displayed name.
        locationRow(activity, "Harbour Museum Boat Shed").performClick();
        // The configuration loads asynchronously; idling the looper afterwards lets the screen
        // start MainActivity.
        await(() -> MeridianApplication.getConfig() != null);
        shadowOf(Looper.getMainLooper()).idle();

        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("4100000000000002", MeridianApplication.getAppId());
        assertEquals("Harbour Museum Boat Shed", MeridianApplication.getConfig().getName());
        // The stored last location lets the app return to this location on a later start.
        assertEquals("4100000000000002", WhitelabelPrefsManager.getSharedInstance().getLastLocation().getId());
    }

    @Test
    public void unknownLocationShowsTheErrorDialog() {
        signInAsAda();
        ShowLocationsActivity activity = Robolectric.buildActivity(ShowLocationsActivity.class).setup().get();
        locationRow(activity, "Northfield Sports Centre").performClick();
        // The wait passes only once a dialog is showing whose message view holds the loading error
        // text, since the dialog may exist before its message is set.
        await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && dialog.findViewById(android.R.id.message) != null
                    && activity.getString(R.string.loading_location_error).equals(
                            ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        });
        assertNull(MeridianApplication.getConfig());
        // An empty queue of started activities shows that the failure did not open the main
        // screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
