/*
 * Covers the start screen's password path and its shortcut for an existing session. passwordStep
 * enters a known email without SSO and waits for the screen to swap the email field for the
 * password field. The tests then type a right or a wrong password and check the session, the
 * editor token handed to Meridian, or the error dialog. The last test launches twice with a stored
 * session, once without and once with a remembered last location, and checks which screen the
 * start screen opens each time.
 */
package com.valrorio.appviewer.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.valrorio.appviewer.MeridianApplication;
import com.valrorio.appviewer.R;
import com.valrorio.appviewer.activities.ShowLocationsActivity;
import com.valrorio.appviewer.activities.StartupActivity;
import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.editor.EditorKey;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J2: password sign-in, and a signed-in start that skips the sign-in screen. */
@RunWith(RobolectricTestRunner.class)
public class PasswordSignInTest extends SignInTestBase {

    @Before
    public void firstRunDone() {
        // Clearing the first-run flag before each test keeps sign-in from routing to the priming
        // pages, which MobilePrimingTest covers.
        prefs().setFirstTimeUserExperience(false);
    }

    /** An email without SSO goes on to the password step. */
    private StartupActivity passwordStep() {
        StartupActivity activity = launch(null).get();
        enter(activity, R.id.al_email, ADA);
        // The swap to the password field happens only after a wait, so the test waits until the
        // field is visible.
        await(() -> activity.findViewById(R.id.al_inputlayout_password).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.al_inputlayout_email).getVisibility());
        return activity;
    }

    @Test
    public void rightPasswordOpensTheLocationList() {
        StartupActivity activity = passwordStep();
        enter(activity, R.id.al_password, ADA_PASSWORD);
        await(activity::isFinishing);
        assertEquals(ShowLocationsActivity.class.getName(), startedClass(nextStarted()));
        assertEquals(ADA, MeridianApplication.getUserSession().getUsername());
        // The session token is what the app hands to Meridian as its editor token.
        assertEquals(MeridianApplication.getUserSession().getSessionToken(), Meridian.getShared().getEditorToken());
    }

    @Test
    public void wrongPasswordShowsTheSignInError() {
        StartupActivity activity = passwordStep();
        enter(activity, R.id.al_password, "not-her-password");
        assertEquals(activity.getString(R.string.appviewer_error_logging_in), dialogMessage());
        assertNull(MeridianApplication.getUserSession());
        // After a failed sign-in the email field is shown again, so the user starts over from the
        // email step.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.al_inputlayout_email).getVisibility());
    }

    @Test
    public void signedInStartGoesToTheListOrTheLastLocation() {
        signInAsAda();
        // Granting the permissions the start screen asks for keeps it from stopping to request
        // them before it routes.
        grantPermissions();
        launch(null);
        assertEquals(ShowLocationsActivity.class.getName(), startedClass(nextStarted()));

        // With a remembered last location, the second launch opens the main screen on that
        // location and makes it the current app key.
        prefs().setLastLocation(EditorKey.forApp("4100000000000002"));
        StartupActivity activity = launch(null).get();
        await(activity::isFinishing);
        // Compared by class name because MainActivity is started by name.
        assertEquals(MAIN_ACTIVITY, startedClass(nextStarted()));
        assertEquals("4100000000000002", MeridianApplication.getAppEditorKey().getId());
    }
}
