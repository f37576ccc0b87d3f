/*
 * Exercises UpdateTokensJob after a full SSO sign-in. The @Before method signs in through
 * signInWithSso, waits for the Meridian headers that mark it done, and registers the test on the
 * default EventBus so onLoggedOut can record a LoggedOutEvent. runJob builds the service, starts
 * it with hand-made JobParameters and waits until it reports the job finished. One test expects a
 * new access token in both AuthState and the Authorization header. The other plants a refresh
 * token the server never issued and expects an invalid_grant error and a sign-out event.
 */
package com.valrorio.appviewer.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobParameters;

import com.valrorio.appviewer.events.LoggedOutEvent;
import com.valrorio.appviewer.services.UpdateTokensJob;
import com.valrorio.meridian.Meridian;

import net.openid.appauth.AuthState;
import net.openid.appauth.TokenResponse;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;

/** J9: the job scheduled by an SSO sign-in refreshes the tokens; a refused refresh signs out. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTokensJobTest extends SignInTestBase {

    /**
     * JUnit makes a new instance for each test, so this starts false every time and only
     * onLoggedOut sets it.
     */
    private boolean loggedOut;

    @Subscribe
    public void onLoggedOut(LoggedOutEvent event) {
        loggedOut = true;
    }

    @Before
    public void signInWithSso() throws Exception {
        prefs().setFirstTimeUserExperience(false);
        installBrowser();
        signInWithSso(launch(null));
        // The headers are set only once the sign-in has finished, so waiting on them keeps the job
        // from running against a session that is not yet set up.
        await(() -> Meridian.getShared().getCustomHttpHeaders() != null);
        // Registering after sign-in means a LoggedOutEvent posted earlier is not counted.
        EventBus.getDefault().register(this);
    }

    /** Runs the job as JobScheduler does and waits until it says it is done. */
    private void runJob() throws Exception {
        UpdateTokensJob job = Robolectric.buildService(UpdateTokensJob.class).create().get();
        // True from onStartJob means the work goes on in the background and the end is reported
        // later through jobFinished, which the shadow records.
        assertTrue(job.onStartJob(jobParameters()));
        await(() -> shadowOf(job).getIsJobFinished());
        // In both outcomes, refreshed or refused, the job finishes without asking to be
        // rescheduled.
        assertFalse(shadowOf(job).getIsRescheduleNeeded());
    }

    @Test
    public void refreshGetsNewTokens() throws Exception {
        String before = prefs().getAuthState().getAccessToken();
        runJob();
        String after = prefs().getAuthState().getAccessToken();
        assertNotEquals(before, after);
        assertEquals("Bearer " + after, Meridian.getShared().getCustomHttpHeaders().get("Authorization"));
        assertFalse(loggedOut);
    }

    @Test
    public void refusedRefreshSignsOut() throws Exception {
        AuthState state = prefs().getAuthState();
        // The response is built from a refresh request, so AuthState takes it as a refresh result:
        // the access token stays and the refresh token becomes one the server never issued.
        state.update(new TokenResponse.Builder(state.createTokenRefreshRequest()).setTokenType("Bearer")
                .setAccessToken(state.getAccessToken()).setRefreshToken("never-issued").build(), null);
        // Saved back so the job, which works from the stored AuthState, sends the planted refresh
        // token.
        prefs().setAuthState(state);
        runJob();
        assertEquals("invalid_grant", prefs().getAuthState().getAuthorizationException().error);
        assertTrue(loggedOut);
    }

    /** JobParameters has no public constructor: its widest one, with the job's id and defaults. */
    private static JobParameters jobParameters() throws Exception {
        Constructor<?> widest = null;
        for (Constructor<?> constructor : JobParameters.class.getDeclaredConstructors()) {
            // Strictly greater keeps the first constructor found when two have the same parameter
            // count.
            if (widest == null || constructor.getParameterCount() > widest.getParameterCount()) {
                widest = constructor;
            }
        }
        Class<?>[] types = widest.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            // Every int gets 1009 and every boolean false, and all other parameters get null, so
            // two int parameters would both be 1009.
            args[i] = types[i] == int.class ? 1009 : types[i] == boolean.class ? Boolean.FALSE : null;
        }
        // The constructors are not public, so access has to be opened before newInstance.
        widest.setAccessible(true);
        return (JobParameters) widest.newInstance(args);
    }
}
