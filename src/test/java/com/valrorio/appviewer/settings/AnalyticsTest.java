/*
 * Analytics tests. Events logged by sign-in, opening a location, picking a tab or tapping a
 * setting are queued, and they are posted in batches to the stub's collect route when the main
 * looper clock moves 30 s ahead. Each test first notes how many bodies the stub already holds.
 * lastPosted then moves the clock, waits for a newer body and indexes its events by name.
 * countFinishedBatches counts collect requests on the shared request queue as they finish, whether
 * they succeeded or failed, so a test can wait on a failed post too.
 */
package com.valrorio.appviewer.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import com.valrorio.appviewer.AppTest;
import com.valrorio.appviewer.MeridianApplication;
import com.valrorio.appviewer.R;
import com.valrorio.appviewer.activities.MainActivity;
import com.valrorio.appviewer.activities.SettingsActivity;
import com.valrorio.appviewer.activities.ShowLocationsActivity;
import com.valrorio.appviewer.activities.StartupActivity;
import com.valrorio.appviewer.utils.WhitelabelPrefsManager;
import com.valrorio.meridian.Meridian;
import com.valrorio.stub.AnalyticsRoutes;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/** J37: queued analytics events go to the collect URL on the periodic flush. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest extends AppTest {

    /** Types into a field of the start screen and taps its button. */
    private static void enter(StartupActivity activity, int field, String text) {
        ((TextView) activity.findViewById(field)).setText(text);
        activity.findViewById(R.id.al_login_button).performClick();
        // The idle runs the work the click posted, such as the next input step, before the caller
        // goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The events of the newest body the stub kept, by name. */
    /** Counts the analytics batch posts that finish from now on, answered or not. */
    private static AtomicInteger countFinishedBatches() {
        AtomicInteger finished = new AtomicInteger();
        // The listener stays on the shared queue after the test returns, and it counts any
        // finished request whose URL contains the collect path.
        Meridian.getShared().getRequestQueue().addRequestFinishedListener(request -> {
            if (request.getUrl().contains("/mp/collect")) {
                finished.incrementAndGet();
            }
        });
        return finished;
    }

    /** The settings screen's simulated-location row, whose tap logs an event. */
    private static Preference simulatedLocationSetting() {
        // setup() takes the activity through create, start and resume, so its preference fragment
        // is attached to the content view before the lookup by key.
        Fragment settings = Robolectric.buildActivity(SettingsActivity.class).setup().get()
                .getSupportFragmentManager().findFragmentById(android.R.id.content);
        return ((PreferenceFragmentCompat) settings).findPreference("pref_simulated_location");
    }

    /**
     * Moving the clock 30 s ahead triggers the periodic flush. The method then waits until the
     * stub holds more than before bodies and reads only the last one. For example, with before = 2
     * it waits for a third body and reads index 2. If an event name occurs twice, the params of
     * the later one win.
     */
    private static Map<String, JSONObject> lastPosted(int before) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        await(() -> AnalyticsRoutes.received().size() > before);
        List<JSONObject> received = AnalyticsRoutes.received();
        JSONArray events = received.get(received.size() - 1).getJSONArray("events");
        Map<String, JSONObject> byName = new HashMap<>();
        for (int i = 0; i < events.length(); i++) {
            byName.put(events.getJSONObject(i).getString("name"), events.getJSONObject(i).getJSONObject("params"));
        }
        return byName;
    }

    @Test
    public void signInAndOpenedLocationArePostedOnTheFlush() throws Exception {
        // The stub may already hold bodies, so only those after this count are read.
        int before = AnalyticsRoutes.received().size();
        WhitelabelPrefsManager.getSharedInstance().setFirstTimeUserExperience(false);
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        enter(startup, R.id.al_email, "ada@example.com");
        // The password field only appears after the email step has been handled, so the password
        // can't be entered any earlier.
        await(() -> startup.findViewById(R.id.al_inputlayout_password).getVisibility() == View.VISIBLE);
        enter(startup, R.id.al_password, "harbour-lights-42");
        await(startup::isFinishing);
        Robolectric.buildActivity(ShowLocationsActivity.class).setup().get().onLocationClick("4100000000000002");
        // Picking a location loads it asynchronously. The SKUs are set only after it has loaded.
        await(() -> MeridianApplication.loadCurrentApp(false) != null);
        Meridian.getShared().setSkus(Arrays.asList(Meridian.SKU_MAPS, Meridian.SKU_BLUE_DOT));
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Started intents come out in order. Ones for other activities are skipped until the
        // intent for the main screen is reached.
        while (!MainActivity.class.getName().equals(main.getComponent().getClassName())) {
            main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // The main screen is built from that intent, so it gets the same extras the app passed it.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // Tags are bought, and the user's "show tags" setting stays off.
        Meridian.getShared().setSkus(Arrays.asList(Meridian.SKU_MAPS, Meridian.SKU_BLUE_DOT, Meridian.SKU_TAGS));
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.triggers_item);

        Map<String, JSONObject> events = lastPosted(before);
        assertTrue(events.containsKey("triggers_tab"));
        assertEquals("Session", events.get("login").getString("event_category"));
        assertEquals("4100000000000002", events.get("location_changed").getString("location_id"));
        // tags_sku is "true" because the tags SKU was granted before the event that is checked
        // here.
        assertEquals("true", events.get("location_changed").getString("tags_sku"));
    }

    @Test
    public void failedPostKeepsTheEventsForTheNextFlush() throws Exception {
        int before = AnalyticsRoutes.received().size();
        // The counter is installed before the click, so the failed batch is counted.
        AtomicInteger finished = countFinishedBatches();
        Preference simulated = simulatedLocationSetting();
        // The stub refuses posts until the finally block, which makes them available again so that
        // later posts and later tests succeed.
        AnalyticsRoutes.setAvailable(false);
        try {
            simulated.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            await(() -> finished.get() == 1);
            // One batch has finished, yet the stub kept nothing new, so that post failed.
            assertEquals(before, AnalyticsRoutes.received().size());
        } finally {
            AnalyticsRoutes.setAvailable(true);
        }
        // The next flush, after posts are available again, carries the event that was kept from
        // the failed batch.
        assertTrue(lastPosted(before).containsKey("use_simulated_location"));
    }

    @Test
    public void eventLoggedWhileABatchIsPostedGoesInTheNextOne() throws Exception {
        int before = AnalyticsRoutes.received().size();
        AtomicInteger finished = countFinishedBatches();
        Preference simulated = simulatedLocationSetting();
        simulated.performClick();
        // This flush starts the first batch. The two clicks that follow happen while that batch is
        // still being posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // Off and on again while the first batch is on its way.
        simulated.performClick();
        simulated.performClick();
        await(() -> finished.get() == 1);
        // before + 1 makes the test wait for a second body. That body must hold the events logged
        // while the first batch was being posted.
        assertTrue(lastPosted(before + 1).containsKey("use_simulated_location"));
    }
}
