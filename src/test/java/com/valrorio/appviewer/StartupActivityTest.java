/*
 * Robolectric tests of the sign-in screen's first step, started with the package's launcher
 * intent. One checks the email field, both region choices and the continue label. It then checks
 * that an empty email and a malformed email each bring up a dialog with its own message. The other
 * starts with no active network and expects the no-internet snackbar.
 */
package com.valrorio.appviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.valrorio.appviewer.activities.StartupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** J1: the app starts on the email step of the sign-in screen. */
@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest extends AppTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private StartupActivity launch() {
        // The launcher intent gives the activity the same intent a launcher tap sends, though the
        // activity class is fixed by buildActivity.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ActivityController<StartupActivity> controller = Robolectric.buildActivity(StartupActivity.class, launcher).setup();
        // Idling lets posted work such as dialogs and snackbars appear before the assertions run.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private String latestDialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Reads the dialog's android.R.id.message view; this throws if no dialog was shown or it
        // has no such view.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void emailStepChecksTheEmail() {
        StartupActivity activity = launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.al_inputlayout_email).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.al_domain_default).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.al_domain_EU).getVisibility());
        TextView continueButton = activity.findViewById(R.id.al_login_button);
        assertEquals(activity.getString(R.string.appviewer_continue), continueButton.getText().toString());

        // With the field still empty, the first click must give the missing-credentials message,
        // not the invalid-email one.
        continueButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.appviewer_enter_username_password), latestDialogMessage());

        ((TextView) activity.findViewById(R.id.al_email)).setText("not-an-email");
        continueButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.appviewer_invalid_email_error), latestDialogMessage());
    }

    @Test
    public void offlineShowsNoInternetSnackbar() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network before launch makes the startup connectivity check see the
        // device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        StartupActivity activity = launch();
        TextView snackbarText = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        // Null-checked first, so a missing snackbar fails the assertion instead of throwing.
        assertTrue(snackbarText != null && snackbarText.isShown());
        assertEquals(activity.getString(R.string.error_no_internet), snackbarText.getText().toString());
    }
}
