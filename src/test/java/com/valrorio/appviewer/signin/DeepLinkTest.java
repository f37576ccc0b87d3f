/*
 * Deep-link tests for the start screen, using the launch and intent helpers of the sign-in test
 * base. A link with the same region's scheme is handed on to the main screen and selects the
 * location in its path. A link with the other region's scheme asks to restart when the user is
 * signed in, and switches region silently when no one is signed in.
 */
package com.valrorio.appviewer.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.valrorio.appviewer.MeridianApplication;
import com.valrorio.appviewer.R;
import com.valrorio.appviewer.activities.StartupActivity;
import com.valrorio.appviewer.utils.WhitelabelPrefsManager.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** J6: a sharing link at start opens its location; a link of the other region switches region. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest extends SignInTestBase {

    private static Intent link(String scheme) {
        // Only the scheme changes between tests. The host and the path, with its sharing id and
        // location id, stay the same.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + "://meridian/sharing/friend42/locations/4100000000000002"));
    }

    @Test
    public void sharingLinkOpensItsLocation() {
        signInAsAda();
        StartupActivity activity = launch(link("appviewer")).get();
        await(activity::isFinishing);
        Intent main = nextStarted();
        assertEquals(MAIN_ACTIVITY, startedClass(main));
        // The main screen receives the link's data unchanged, so it can handle the link itself.
        assertEquals(link("appviewer").getData(), main.getData());
        // The location id from the link's path becomes the current app key.
        assertEquals("4100000000000002", MeridianApplication.getAppEditorKey().getId());
    }

    @Test
    public void otherRegionLinkAsksToRestartWhenSignedIn() {
        signInAsAda();
        // A location is opened first, so the link arrives while the user has a session and a
        // current location.
        openLocation("4100000000000001");
        StartupActivity activity = launch(link("appviewer-eu")).get();
        assertEquals(activity.getString(R.string.appviewer_domain_restart), dialogMessage());
        // The environment stays as it was until the restart is confirmed.
        assertEquals(Environment.PRODUCTION, prefs().getEnvironment());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Moving the clock 2 s ahead lets the delayed restart run after the confirmation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Environment.PRODUCTION_EU, prefs().getEnvironment());
        assertNull(MeridianApplication.getUserSession());
        Intent restart = nextStarted();
        assertEquals(StartupActivity.class.getName(), startedClass(restart));
        // The restart carries the same link, so the start screen handles it again on the new
        // servers.
        assertEquals(link("appviewer-eu").getData(), restart.getData());
    }

    @Test
    public void otherRegionLinkSwitchesSilentlyWhenSignedOut() {
        // This scheme counts as the other region too, and with no one signed in it switches the
        // environment at once.
        StartupActivity activity = launch(link("meridianeu")).get();
        assertEquals(Environment.PRODUCTION_EU, prefs().getEnvironment());
        assertNull(nextStarted());
        // There is no restart and no dialog, and the start screen stays open.
        assertFalse(activity.isFinishing());
    }
}
