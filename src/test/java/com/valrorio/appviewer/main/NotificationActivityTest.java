/*
 * Robolectric tests of the notification tap handler. An intent with the notification flag and an
 * app id is delivered to NotificationActivity. The handler switches to that app and finishes
 * during creation. Each test waits for a configuration to load, drains the looper, and then checks
 * the app id and the MainActivity intent that was started. That intent carries the notification's
 * URL as its data when one was given.
 */
package com.valrorio.appviewer.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.valrorio.appviewer.AppTest;
import com.valrorio.appviewer.MeridianApplication;
import com.valrorio.appviewer.activities.MainActivity;
import com.valrorio.appviewer.activities.NotificationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J19 and J34: a notification tap opens the app it names, with its link if it has one. */
@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest extends AppTest {

    @Test
    public void tapOpensTheNamedApp() {
        Application app = RuntimeEnvironment.getApplication();
        signInAsAda();
        Intent tap = new Intent(app, NotificationActivity.class)
                .putExtra("notification", true)
                .putExtra("appid", "4100000000000003")
                .putExtra("appurl", "appviewer://meridian/map")
                .putExtra("campaignId", "welcome");
        // Only create() runs, because the activity is already finishing after creation and no
        // later lifecycle step is needed.
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class, tap).create().get();
        assertTrue(activity.isFinishing());

        // The switch finishes asynchronously. A non-null configuration marks it as loaded, and
        // idling then runs the posted start of MainActivity.
        await(() -> MeridianApplication.getConfig() != null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("4100000000000003", MeridianApplication.getAppId());
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The appurl extra becomes the intent's data, so the main screen receives it the same way
        // as a deep link.
        assertEquals("appviewer://meridian/map", main.getDataString());
    }

    @Test
    public void triggerTapWithoutLinkOpensItsApp() {
        Application app = RuntimeEnvironment.getApplication();
        signInAsAda();
        // What TriggerAlerts puts in its notification: the app and no URL.
        Intent tap = new Intent(app, NotificationActivity.class).putExtra("notification", true).putExtra("appid", "4100000000000003");
        // With no appurl extra the same switch happens; only the app id and the started screen are
        // checked.
        Robolectric.buildActivity(NotificationActivity.class, tap).create();

        await(() -> MeridianApplication.getConfig() != null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("4100000000000003", MeridianApplication.getAppId());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
