/*
 * Runs a token refresh as a scheduled job. onStartJob starts SsoHelper.performTokenRefresh and
 * returns true, so the job stays open until one of the callbacks calls jobFinished. A failed
 * refresh posts LoggedOutEvent before finishing, and neither outcome asks for a reschedule.
 */
package com.valrorio.appviewer.services;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.valrorio.appviewer.utils.log.WhitelabelLogger;

import app.util.SsoHelper;

import net.openid.appauth.AuthorizationService;

import com.valrorio.appviewer.events.LoggedOutEvent;

public class UpdateTokensJob extends JobService {
    private static final WhitelabelLogger logger = WhitelabelLogger.getLogger("UpdateTokensJob");
    private JobParameters jobParams;
    private AuthorizationService pendingRequest;

    @Override
    public boolean onStartJob(JobParameters jobParams) {
        logger.debug("onStartJob (%d)", jobParams.getJobId());
        // Kept in a field so the callbacks, which can run after onStartJob has returned, pass
        // these same parameters to jobFinished.
        this.jobParams = jobParams;
        SsoHelper.performTokenRefresh(getApplicationContext(), true, new SsoHelper.TokenCallback() {
            @Override
            public void onSuccess() {
                jobFinished(UpdateTokensJob.this.jobParams, false);
            }

            @Override
            public void onFailure() {
                logger.warn("refreshToken failed");
                LoggedOutEvent.getInstance().post();
                jobFinished(UpdateTokensJob.this.jobParams, false);
            }
        });
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParams) {
        if (pendingRequest != null) {
            pendingRequest.dispose();
        }
        // Returning false tells the scheduler not to retry the job after it is stopped.
        return false;
    }
}
