/*
 * Drives the forgot-password screen in three cases. In the first it is reached from the start
 * screen's password step with a known email. In the second it is started directly with an unknown
 * email. In the third it is closed before its request answers. Each case taps the send button, and
 * the first two then read the alert through dialogMessage, which waits for an AlertDialog rather
 * than a progress dialog. The known-email case also checks that the dialog's positive button
 * finishes the screen.
 */
package com.valrorio.appviewer.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.valrorio.appviewer.R;
import com.valrorio.appviewer.activities.ForgotPasswordActivity;
import com.valrorio.appviewer.activities.StartupActivity;
import com.valrorio.meridian.Meridian;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** J4: forgot password from the password step, for a known and an unknown email. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest extends SignInTestBase {

    @Test
    public void knownEmailGetsTheSuccessDialog() {
        StartupActivity startup = launch(null).get();
        enter(startup, R.id.al_email, ADA);
        // Entering the email moves the start screen on to its password step only after a wait, so
        // the test waits until the link is shown before tapping it.
        await(() -> startup.findViewById(R.id.al_forgot_password).isShown());
        startup.findViewById(R.id.al_forgot_password).performClick();
        // Robolectric records the started intent instead of launching it, so the test builds
        // ForgotPasswordActivity itself from that intent, with whatever extras the start screen
        // put on it.
        Intent started = nextStarted();
        assertEquals(ForgotPasswordActivity.class.getName(), startedClass(started));

        ForgotPasswordActivity activity = Robolectric.buildActivity(ForgotPasswordActivity.class, started).setup().get();
        activity.findViewById(R.id.fp_send_button).performClick();
        assertEquals("Password reset instructions were sent to " + ADA + ".", dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the work posted by the button click run before isFinishing
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unknownEmailGetsTheErrorDialog() {
        // The screen gets its email through the EMAIL_ADDRESS extra, as in the intent the start
        // screen sends, and this address belongs to none of the base's users.
        Intent intent = new Intent(app, ForgotPasswordActivity.class).putExtra("EMAIL_ADDRESS", "nobody@example.com");
        ForgotPasswordActivity activity = Robolectric.buildActivity(ForgotPasswordActivity.class, intent).setup().get();
        activity.findViewById(R.id.fp_send_button).performClick();
        assertEquals(activity.getString(R.string.appviewer_error_resetting_password), dialogMessage());
    }

    @Test
    public void screenClosedBeforeTheAnswerShowsNoDialog() {
        Intent intent = new Intent(app, ForgotPasswordActivity.class).putExtra("EMAIL_ADDRESS", ADA);
        ActivityController<ForgotPasswordActivity> screen = Robolectric.buildActivity(ForgotPasswordActivity.class, intent).setup();
        screen.get().findViewById(R.id.fp_send_button).performClick();
        // Back and then the full pause-stop-destroy sequence end the screen while its send request
        // may still be waiting for an answer.
        screen.get().onBackPressed();
        screen.pause().stop().destroy();
        await(() -> Meridian.getShared().getCustomHttpHeaders() == null);
        // Only an AlertDialog counts here, because a progress dialog may still be the latest
        // dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }
}
