/*
 * Checks the terms screen for a location whose terms are served at TERMS. Before each test Ada is
 * signed in and the location is opened through the app, so the screen has a current location. One
 * test taps the terms link, checks the PDF viewing intent, and compares the file saved under the
 * app's files directory with the copy in the project. The other test accepts the terms and checks
 * the recorded path and the hand-off to the main screen with the link's data.
 */
package com.valrorio.appviewer.signin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.valrorio.appviewer.R;
import com.valrorio.appviewer.activities.GDPRTermsOfServiceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

/** J8: the terms screen downloads the location's terms and records their acceptance. */
@RunWith(RobolectricTestRunner.class)
public class TermsTest extends SignInTestBase {

    /**
     * The server path the app records as accepted, compared below with the stored preference.
     */
    private static final String TERMS = "/files/terms/terms-of-service.pdf";

    @Before
    public void openLocationWithTerms() {
        signInAsAda();
        openLocation("4100000000000002");
    }

    @Test
    public void viewTermsDownloadsAndOpensThem() throws Exception {
        GDPRTermsOfServiceActivity activity = Robolectric.buildActivity(GDPRTermsOfServiceActivity.class).setup().get();
        activity.findViewById(R.id.terms_link).performClick();
        // The download finishes only after a wait, so the test keeps polling nextStarted and
        // retries while it still returns null.
        AtomicReference<Intent> viewer = new AtomicReference<>();
        await(() -> {
            viewer.set(nextStarted());
            return viewer.get() != null;
        });
        assertEquals(Intent.ACTION_VIEW, viewer.get().getAction());
        assertEquals("application/pdf", viewer.get().getType());
        // The viewer gets a content URI from the app's provider for the saved file, not a file
        // path into private storage.
        assertEquals("content://com.valrorio.appviewer.provider/terms_of_service/terms-of-service.pdf",
                viewer.get().getData().toString());
        // Saved under termsOfService in the files directory, while the provider URI names the path
        // terms_of_service.
        File downloaded = new File(app.getFilesDir(), "termsOfService/terms-of-service.pdf");
        // The relative path is read from the test's working directory, and the bytes must match
        // exactly.
        assertArrayEquals(Files.readAllBytes(new File("stubs/data/terms/terms-of-service.pdf").toPath()),
                Files.readAllBytes(downloaded.toPath()));
    }

    @Test
    public void acceptRecordsItAndOpensTheMainScreen() {
        // A sharing link handed to the screen as VIEW data, which must reach the main screen
        // unchanged.
        Uri link = Uri.parse("appviewer://meridian/sharing/friend42/locations/4100000000000002");
        GDPRTermsOfServiceActivity activity = Robolectric.buildActivity(GDPRTermsOfServiceActivity.class,
                new Intent(Intent.ACTION_VIEW, link)).setup().get();
        activity.findViewById(R.id.accept_button).performClick();
        // The default shared preferences hold the accepted terms' server path under
        // pref_terms_accepted.
        assertEquals(TERMS, PreferenceManager.getDefaultSharedPreferences(app).getString("pref_terms_accepted", null));
        Intent main = nextStarted();
        assertEquals(MAIN_ACTIVITY, startedClass(main));
        assertEquals(link, main.getData());
        // The terms screen closes, so back from the main screen does not return to it.
        assertTrue(activity.isFinishing());
    }
}
