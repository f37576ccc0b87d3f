/*
 * Shared helpers for the sign-in tests, built on AppTest. launch starts StartupActivity and idles
 * the main looper. enter, nextStarted, startedClass, awaitStarted and dialogMessage let a test
 * type into a field, see which activity the app started next, and read an alert's message.
 * installBrowser registers a signed http and https viewer so AppAuth has a browser to choose.
 * signInWithSso then carries an SSO sign-in through AppAuth's activities by hand, because
 * Robolectric only records started activities and does not run them.
 */
package com.valrorio.appviewer.signin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.valrorio.appviewer.AppTest;
import com.valrorio.appviewer.R;
import com.valrorio.appviewer.activities.StartupActivity;
import com.valrorio.appviewer.events.LocationChangeRequest;
import com.valrorio.appviewer.utils.WhitelabelPrefsManager;

import net.openid.appauth.AuthorizationManagementActivity;
import net.openid.appauth.RedirectUriReceiverActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

/** What the sign-in tests share: starting the app, the stub's users, and a browser for SSO. */
abstract class SignInTestBase extends AppTest {

    /**
     * ADA signs in with ADA_PASSWORD after an email step that has no SSO, and GRACE's domain signs
     * in by SSO.
     */
    static final String ADA = "ada@example.com";
    static final String ADA_PASSWORD = "harbour-lights-42";
    static final String GRACE = "grace@example.org";
    /** Started by class name (LocationChangeRequest), so the tests name it the same way. */
    static final String MAIN_ACTIVITY = "com.valrorio.appviewer.activities.MainActivity";

    /**
     * The Robolectric application, used to build intents and to reach its package manager and
     * shadow.
     */
    final Application app = RuntimeEnvironment.getApplication();

    static WhitelabelPrefsManager prefs() {
        return WhitelabelPrefsManager.getSharedInstance();
    }

    /** Starts the app as the launcher does, or with the given intent (a link). */
    ActivityController<StartupActivity> launch(Intent intent) {
        // A null intent means the package's launch intent, the same one the launcher would send.
        Intent start = intent != null ? intent : app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<StartupActivity> controller = Robolectric.buildActivity(StartupActivity.class, start).setup();
        // setup has already run create, start and resume, and idling runs what the activity posted
        // during them before the test looks at the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** The permissions the start screen asks for once the first run is over. */
    void grantPermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN);
    }

    /** Types into a field of the start screen and taps its button. */
    static void enter(StartupActivity activity, int field, String text) {
        ((TextView) activity.findViewById(field)).setText(text);
        // Every field of the start screen is submitted by the same login button, whichever step is
        // showing.
        activity.findViewById(R.id.al_login_button).performClick();
        // Idling runs the main-looper work the click posted, such as the step change or a dialog,
        // before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent nextStarted() {
        // Each call takes the oldest started intent not yet read, or null when none is left, so
        // calls consume the intents in order.
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String startedClass(Intent intent) {
        // Returns null for a null intent or one with no component, as with an implicit VIEW intent
        // that carries only data.
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }

    /** The message of the alert that shows next (not a progress dialog). */
    static String dialogMessage() {
        // A progress dialog can be the latest dialog first, so this waits until the latest one is
        // an AlertDialog and is showing.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        // android.R.id.message is the TextView an alert lays its message out in.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Opens a location through the app (it becomes the current and last location). */
    static void openLocation(String id) {
        openApp(id);
        // Reads the activity that openApp started, so the test's next nextStarted call sees only
        // launches that come after it.
        nextStarted();
    }

    /** A web browser for AppAuth to find: an http and https viewer with a signed package. */
    void installBrowser() {
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        packages.addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // DEFAULT and BROWSABLE plus both schemes make the component match a query for apps that
        // view http and https links.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        packages.addIntentFilterForActivity(browser, filter);
        // The browser package gets one signature because AppAuth reads a browser's signatures when
        // it chooses one.
        packages.getInternalMutablePackageInfo("com.example.browser").signatures = new Signature[]{new Signature("00")};
    }

    /**
     * Signs grace in by SSO from the email step: AppAuth sends the browser to the stub's
     * authorization endpoint, the page's redirect comes back through AppAuth's redirect receiver,
     * and AppAuth hands the response to the start screen. Returns the browser's URL.
     */
    static Uri signInWithSso(ActivityController<StartupActivity> startup) throws Exception {
        enter(startup.get(), R.id.al_email, GRACE);
        // awaitStarted skips any other activity the start screen starts first.
        Intent management = awaitStarted(AuthorizationManagementActivity.class.getName());
        // The start screen is paused and stopped, as it would be while another activity covers it.
        startup.pause().stop();
        ActivityController<AuthorizationManagementActivity> manager =
                Robolectric.buildActivity(AuthorizationManagementActivity.class, management).setup();
        // The management activity starts the browser, and the data of that intent is the
        // authorization URL with its query.
        Uri authorization = nextStarted().getData();
        manager.pause().stop();
        HttpURLConnection page = (HttpURLConnection) new URL(authorization.toString()).openConnection();
        // Redirects are turned off so the redirect's Location header can be read instead of
        // followed.
        page.setInstanceFollowRedirects(false);
        Uri redirect = Uri.parse(page.getHeaderField("Location"));
        page.disconnect();
        // Creating the receiver is enough for it to start an intent carrying the response, which
        // the next line hands to the management activity as a new intent.
        Robolectric.buildActivity(RedirectUriReceiverActivity.class, new Intent(Intent.ACTION_VIEW, redirect)).create();
        // Brought back with the response, the management activity starts the completion intent,
        // which the next line hands to the start screen.
        manager.newIntent(nextStarted()).restart().resume();
        startup.newIntent(nextStarted()).restart().resume();
        return authorization;
    }

    /** Waits until the app starts the activity, skipping any other it starts first. */
    static Intent awaitStarted(String className) {
        // A lambda cannot assign a local variable, so the matching intent is passed out through an
        // AtomicReference.
        AtomicReference<Intent> started = new AtomicReference<>();
        await(() -> {
            Intent intent = nextStarted();
            // Intents of other classes are consumed here and are not seen again by later
            // nextStarted calls.
            while (intent != null && !className.equals(startedClass(intent))) {
                intent = nextStarted();
            }
            started.set(intent);
            // Returning false keeps await polling until the wanted activity is started.
            return intent != null;
        });
        return started.get();
    }
}
