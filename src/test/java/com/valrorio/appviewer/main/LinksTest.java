/*
 * Robolectric tests of how the main screen acts on links. openWith signs in, opens the location
 * and grants the maps and positioning SKUs. It then builds MainActivity from the intent the app
 * started, with the link as that intent's data, and idles the looper so link handling has run.
 * shown() reports which fragment fills the container after idling. Links arrive in three ways
 * here: as intent data, as a pending-link extra, and as events posted at runtime. Each test checks
 * which screen or outside activity results.
 */
package com.valrorio.appviewer.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.valrorio.appviewer.AppTest;
import com.valrorio.appviewer.R;
import com.valrorio.appviewer.activities.MainActivity;
import com.valrorio.appviewer.activities.MapFragment;
import com.valrorio.appviewer.activities.ProfileFragment;
import com.valrorio.appviewer.events.LinkEventPoster;
import com.valrorio.appviewer.events.LocationChangeRequest;
import com.valrorio.appviewer.models.Link;
import com.valrorio.meridian.Meridian;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import screens.WebFragment;

/** J15: deep links and link events open the screens they name. */
@RunWith(RobolectricTestRunner.class)
public class LinksTest extends AppTest {

    /**
     * Its shadow hands back the intents started so far, and that is how the built MainActivity
     * gets its starting intent.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The main screen of the Main Hall (maps and positioning granted), opened with the link. */
    private MainActivity openWith(String link) {
        // The SKUs are set after openApp and before MainActivity is built, so the activity already
        // has them when it is created.
        signInAsAda();
        openApp("4100000000000001");
        Meridian.getShared().setSkus(Arrays.asList(Meridian.SKU_MAPS, Meridian.SKU_BLUE_DOT));
        // A null link leaves the intent with no data, which gives a plain start for the
        // event-driven test.
        Intent main = shadowOf(app).getNextStartedActivity().setData(link != null ? Uri.parse(link) : null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Fragment shown(MainActivity activity) {
        // Fragment transactions commit on the main looper, so idling first makes findFragmentById
        // return the screen currently shown.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void deepLinksOpenTheirScreens() {
        MainActivity account = openWith("appviewer://meridian/account");
        assertTrue(shown(account) instanceof ProfileFragment);
        // The link is consumed: after handling, the intent's data is null.
        assertTrue(account.getIntent().getData() == null);

        // The location's own web address counts as a link too.
        assertTrue(shown(openWith("https://harbour.example/amenities")) instanceof MapFragment);
        // An invite needs a sharing account first: the profile screen takes it.
        assertTrue(shown(openWith("appviewer://meridian/sharing/invite/7KQ2")) instanceof ProfileFragment);
        // One that ends before its code opens it as well.
        assertTrue(shown(openWith("appviewer://meridian/sharing/invite")) instanceof ProfileFragment);
        // Another site's address is not for the app.
        assertTrue(shown(openWith("https://elsewhere.example/account")) instanceof MapFragment);
    }

    @Test
    public void aPendingLinkOpensOnTheFirstStartOnly() {
        signInAsAda();
        openApp("4100000000000001");
        Meridian.getShared().setSkus(Arrays.asList(Meridian.SKU_MAPS, Meridian.SKU_BLUE_DOT));
        Intent main = shadowOf(app).getNextStartedActivity()
                .putExtra(LocationChangeRequest.EXTRA_PENDING_LINK, Link.forProfile(null));
        // It is kept as a controller so the test can replay a stop and restart below.
        mainScreen = Robolectric.buildActivity(MainActivity.class, main).setup();
        // Link.forProfile(null) passed as the pending-link extra makes the first start open the
        // profile screen instead of the map.
        assertTrue(shown(mainScreen.get()) instanceof ProfileFragment);

        ((BottomNavigationView) mainScreen.get().findViewById(R.id.navigation)).setSelectedItemId(R.id.maps_item);
        // Once the user has moved to the maps tab, a full stop and restart must not replay the
        // pending link, so the map screen stays.
        mainScreen.pause().stop().restart().start().resume();
        assertTrue(shown(mainScreen.get()) instanceof MapFragment);
    }

    @Test
    public void webLinksOpenHostedOrInTheBrowser() {
        MainActivity activity = openWith(null);
        // Posted while the main screen is live, a hosted website link opens inside the app in a
        // WebFragment, with the link's name as the action bar title.
        LinkEventPoster.create(Link.forWebsite("Café menu", "https://harbour.example/cafe/menu", Link.Mode.HOSTED)).post();
        Fragment page = shown(activity);
        assertTrue(page instanceof WebFragment);
        assertEquals("https://harbour.example/cafe/menu", shadowOf((WebView) page.getView()).getLastLoadedUrl());
        assertEquals("Café menu", activity.getSupportActionBar().getTitle().toString());

        // A hosted link to a .pdf address is not shown in the app. Instead an ACTION_VIEW intent
        // carrying the address is started.
        LinkEventPoster.create(Link.forWebsite("Opening hours", "https://harbour.example/hours.pdf", Link.Mode.HOSTED)).post();
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://harbour.example/hours.pdf", browser.getDataString());
    }
}
