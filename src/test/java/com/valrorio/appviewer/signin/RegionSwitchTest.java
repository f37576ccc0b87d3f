/*
 * Checks the start screen's region buttons. A click changes the stored environment, moves the
 * check mark and ends the signed-in session. The first test signs in and opens a location first,
 * so the switch must also clear the session id, Meridian's editor token and the current app. The
 * second test switches with no location open. click idles the main looper after each tap so posted
 * UI updates land before the checks, and checked treats a left compound drawable as the mark.
 */
package com.valrorio.appviewer.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;

import com.valrorio.appviewer.MeridianApplication;
import com.valrorio.appviewer.R;
import com.valrorio.appviewer.activities.StartupActivity;
import com.valrorio.appviewer.utils.WhitelabelPrefsManager.Environment;
import com.valrorio.meridian.Meridian;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J5: the region buttons switch the environment, end a token session and move the check mark. */
@RunWith(RobolectricTestRunner.class)
public class RegionSwitchTest extends SignInTestBase {

    private static void click(StartupActivity activity, int button) {
        activity.findViewById(button).performClick();
        // Without idling, the checks below would run before the environment change and the redraw
        // of the mark that the click posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the button shows the check mark (on its left). */
    private static boolean checked(StartupActivity activity, int button) {
        // getCompoundDrawables returns left, top, right and bottom in that order, so index 0 being
        // non-null means the left mark is drawn.
        return ((Button) activity.findViewById(button)).getCompoundDrawables()[0] != null;
    }

    @Test
    public void regionButtonsSwitchTheEnvironment() {
        signInAsAda();
        openLocation("4100000000000002");
        StartupActivity activity = launch(null).get();
        assertTrue(checked(activity, R.id.al_domain_default));

        click(activity, R.id.al_domain_EU);
        assertEquals(Environment.PRODUCTION_EU, prefs().getEnvironment());
        assertTrue(checked(activity, R.id.al_domain_EU));
        assertFalse(checked(activity, R.id.al_domain_default));
        assertNull(MeridianApplication.getUserSession());
        assertNull(prefs().getSession().getSessionId());
        assertNull(Meridian.getShared().getEditorToken());
        assertNull(MeridianApplication.loadCurrentApp(false));
        // The API base URI still points at the test server after the switch to the EU environment.
        assertEquals(server.getBaseUrl(), Meridian.getShared().getAPIBaseUri().toString());

        // Switching back restores PRODUCTION and moves the mark back to the default button.
        click(activity, R.id.al_domain_default);
        assertEquals(Environment.PRODUCTION, prefs().getEnvironment());
        assertTrue(checked(activity, R.id.al_domain_default));
        assertFalse(checked(activity, R.id.al_domain_EU));
    }

    @Test
    public void regionSwitchesWithNoLocationOpened() {
        signInAsAda();
        StartupActivity activity = launch(null).get();
        click(activity, R.id.al_domain_EU);
        assertEquals(Environment.PRODUCTION_EU, prefs().getEnvironment());
        assertNull(MeridianApplication.getUserSession());
    }
}
