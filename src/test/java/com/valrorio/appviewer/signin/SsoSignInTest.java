/*
 * Runs a whole SSO sign-in for GRACE and checks what it leaves behind. After the first-run flag is
 * cleared and a browser is installed, signInWithSso drives AppAuth. The test then checks the
 * authorization URL sent to the browser and the session and SSO user the app stored. It also
 * checks the Authorization and User-Domain headers set on Meridian and that job 1009 is pending.
 */
package com.valrorio.appviewer.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.job.JobScheduler;
import android.content.Context;
import android.net.Uri;

import com.valrorio.appviewer.MeridianApplication;
import com.valrorio.appviewer.activities.ShowLocationsActivity;
import com.valrorio.appviewer.activities.StartupActivity;
import com.valrorio.meridian.Meridian;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J3: an email of a domain with SSO signs in through AppAuth and the stub's sign-in service. */
@RunWith(RobolectricTestRunner.class)
public class SsoSignInTest extends SignInTestBase {

    @Test
    public void ssoSignInOpensTheLocationList() throws Exception {
        prefs().setFirstTimeUserExperience(false);
        installBrowser();
        ActivityController<StartupActivity> startup = launch(null);
        Uri authorization = signInWithSso(startup);
        // The query is cleared so the endpoint is compared on its own, and the parameters are read
        // one by one below.
        assertEquals(server.getBaseUrl() + "/sso/authorize", authorization.buildUpon().clearQuery().build().toString());
        assertEquals(GRACE, authorization.getQueryParameter("login_hint"));
        assertEquals("login", authorization.getQueryParameter("prompt"));

        // The start screen finishes once it has handled the response that signInWithSso handed it.
        await(startup.get()::isFinishing);
        assertEquals(ShowLocationsActivity.class.getName(), startedClass(nextStarted()));
        assertEquals("SSO", MeridianApplication.getUserSession().getSessionId());
        assertEquals(GRACE, MeridianApplication.getUserSession().getUsername());
        assertEquals("Grace Lin", MeridianApplication.getSsoUser().getName());
        // The header carries the access token of the stored AuthState, so a token refresh has to
        // update both (see UpdateTokensJobTest).
        assertEquals("Bearer " + prefs().getAuthState().getAccessToken(),
                Meridian.getShared().getCustomHttpHeaders().get("Authorization"));
        // The domain of GRACE's address, taken from after the @.
        assertEquals("example.org", Meridian.getShared().getCustomHttpHeaders().get("User-Domain"));
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // 1009 is the job id that UpdateTokensJobTest also puts in the parameters it runs the job
        // with.
        assertTrue(jobs.getPendingJob(1009) != null);
    }
}
