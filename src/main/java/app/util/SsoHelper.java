/*
 * Handles the SSO side of a session on top of AppAuth: decoding id-token claims, fetching the
 * userinfo endpoint, refreshing tokens, and keeping the shared custom HTTP headers and a periodic
 * refresh job in step with the result. Results go back through TokenCallback or UserInfoCallback,
 * and each call ends in one onSuccess or one onFailure. performTokenRefresh reads the stored
 * AuthState and refreshes it through a new AuthorizationService held in a static field. It then
 * persists the update and rewrites the Authorization header. The refresh job uses a fixed id
 * shared by schedule and cancel, and clearSession removes the stored state, the job and the
 * headers together.
 */
package app.util;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import com.valrorio.appviewer.MeridianApplication;
import com.valrorio.appviewer.services.UpdateTokensJob;
import com.valrorio.appviewer.utils.WhitelabelPrefsManager;
import com.valrorio.appviewer.utils.log.WhitelabelLogger;
import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.util.Strings;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import app.http.HttpUrlConnectionFactory;

import net.openid.appauth.AppAuthConfiguration;
import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.TokenResponse;
import net.openid.appauth.ClientSecretBasic;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import session.SsoSession;
import sso.SsoConfig;

/**
 * Provides helper methods for performing SSO token refresh and user info requests.
 */
public abstract class SsoHelper {

    private static final WhitelabelLogger log = WhitelabelLogger.forTag("Sso")
            .withFeature(WhitelabelLogger.Feature.REQUESTS);

    /**
     * The service of the latest performTokenRefresh; that refresh's callback disposes it and
     * clears this field only if no newer refresh has replaced it.
     */
    private static AuthorizationService authService = null;

    /** AppAuth's settings: its calls to the sign-in service open through HttpUrlConnectionFactory. */
    public static final AppAuthConfiguration APP_AUTH_CONFIGURATION = new AppAuthConfiguration.Builder()
            .setConnectionBuilder(HttpUrlConnectionFactory.INSTANCE)
            .build();

    static WhitelabelLogger getLog() {
        return log;
    }

    /**
     * Package-level access to the shared service, so code in this package can read or replace it.
     */
    static AuthorizationService getAuthService() {
        return authService;
    }

    static void setAuthService(AuthorizationService authService) {
        SsoHelper.authService = authService;
    }

    /**
     * Passing null drops every custom header, not only the SSO ones, so a later
     * performTokenRefresh takes the user from the signed-in SSO user instead.
     */
    public static void clearCustomHeaders() {
        Meridian.getShared().setCustomHttpHeaders(null);
    }

    /**
     * Extracts the user's id token claims.
     * @param idToken the id token retrieved from/refreshed by the Authorization server
     * @param ssoConfig the configuration for the Authorization server
     * @param callback a callback that receives an SsoSession object constructed from the
     *                 extracted claims, or performs a callback with failure
     */
    public static void parseIdToken(
            String idToken,
            SsoConfig ssoConfig,
            UserInfoCallback callback) {

        // split drops trailing empty parts, so "a.b." yields two parts and fails the check below,
        // while "a.b.c" passes.
        String[] tokens = idToken.split("\\.");

        // An id token is comprised of 3 pieces, separated by a "."
        if (tokens.length != 3) {
            log.warn("The token was expected to have 3 parts, but got %s.", tokens.length);
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }

        // Only the presence and URL form of the endpoint are checked; nothing is fetched from it
        // here.
        String endpoint = ssoConfig.getPublicKeyEndpoint();
        // If we don't have a public key endpoint, or we get a bad one, fail and get out
        if (endpoint == null || !ValidationUtils.isValidUrl(endpoint)) {
            log.warn("Invalid public key endpoint");
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }

        try {
            // Part 2 is the claims, base64 encoded
            byte[] claimsBytes = Base64.decode(tokens[1], Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            String claimsString = new String(claimsBytes, StandardCharsets.UTF_8);
            if (callback != null) {
                // SsoSession.fromJson may throw JSONException, which lands in the failure branch
                // below.
                callback.onSuccess(SsoSession.fromJson(new JSONObject(claimsString)));
            }
        } catch (IllegalArgumentException e) {
            // If the provided bytes don't correspond to a valid Base64 encoded string
            log.warn("Received bytes didn't correspond to a valid Base64 encoded string.", e);
            if (callback != null) {
                callback.onFailure();
            }
        } catch (JSONException e) {
            log.warn("Error creating JSON from decoded id token", e);
            if (callback != null) {
                callback.onFailure();
            }
        }
    }

    /**
     * Retrieves user information (claims) from the standard OAuth 2 userinfo endpoint.
     * @param authState the local authorization state
     * @param authService the local authorization service
     * @param ssoConfig the configuration for the Authorization server
     * @param callback a callback that receives an {@link SsoSession} object, or performs a
     *                 callback with failure, if the information cannot be retrieved
     */
    public static void fetchUserInfo(
            final AuthState authState,
            final AuthorizationService authService,
            final SsoConfig ssoConfig,
            final UserInfoCallback callback) {

        // Runs once AppAuth has fresh tokens or has failed to get them; on success it moves the
        // network call off the main thread.
        AuthState.AuthStateAction userInfoCallback = new AuthState.AuthStateAction() {
            @Override
            public void execute(
                    String accessToken,
                    String idToken,
                    AuthorizationException ex) {

                if (ex != null) {
                    // negotiation for the new tokens failed, check ex for more details
                    log.warn("Token refresh failed", ex);
                    if (callback != null) {
                        callback.onFailure();
                    }
                    return;
                }

                // doInBackground runs on a worker thread and onPostExecute back on the main
                // thread, so the callback is invoked on the main thread.
                new AsyncTask<String, String, JSONObject>() {

                    @Override
                    protected JSONObject doInBackground(String... token) {
                        // token[0] is the access token passed to execute() below, and it becomes
                        // the Bearer credential.
                        OkHttpClient client = new OkHttpClient();
                        // Use the first param in our token array
                        Request request = new Request.Builder()
                                .url(ssoConfig.getUserInfoEndpoint())
                                .addHeader("Authorization", String.format("Bearer %s", token[0]))
                                .build();

                        try {
                            Response response = FirebasePerfOkHttpClient.execute(client.newCall(request));

                            // The body is read once; a missing or empty body returns null, which
                            // onPostExecute treats as failure.
                            String output = response.body() != null ?
                                    response.body().string() : null;

                            if (!Strings.isNullOrEmpty(output)) {
                                return new JSONObject(output);
                            }
                        } catch (Exception e) {
                            // Network errors and bodies that are not a JSON object are logged and
                            // also end in a null result.
                            log.error("Error getting User Info", e);
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(JSONObject jsonObject) {
                        log.debug("Got user info: %s", jsonObject);

                        if (jsonObject != null) {
                            // The AuthState, with any tokens refreshed for this call, is persisted
                            // only after a successful userinfo response.
                            WhitelabelPrefsManager.getSharedInstance().setAuthState(authState);

                            try {
                                if (callback != null) {
                                    callback.onSuccess(SsoSession.fromJson(jsonObject));
                                }

                            } catch (JSONException e) {
                                // thrown by SsoSession.fromJson
                                log.error("Error parsing user info JSON", e);
                                if (callback != null) {
                                    callback.onFailure();
                                }
                            }

                        } else {
                            if (callback != null) {
                                callback.onFailure();
                            }
                        }
                    }

                }.execute(accessToken);
            }
        };

        if (!Strings.isNullOrEmpty("")) {
            authState.performActionWithFreshTokens(authService, new ClientSecretBasic(""), userInfoCallback);
        } else {
            // AppAuth refreshes the access token first if it has expired, then calls
            // userInfoCallback with the result.
            authState.performActionWithFreshTokens(authService, userInfoCallback);
        }
    }

    public static void performTokenRefresh(
            final Context context,
            boolean updateHeaders,
            final TokenCallback tokenCallback) {
        // Read before the context check; it may be null, which is handled after the callback is
        // built.
        final AuthState authState = WhitelabelPrefsManager.getSharedInstance().getAuthState();

        if (context == null) {
            log.debug("No context");
            if (tokenCallback != null) {
                tokenCallback.onFailure();
            }
            return;
        }

        // The service this refresh creates below: its callback disposes that one, so refreshes
        // that overlap each release their own.
        final AuthorizationService[] refreshService = new AuthorizationService[1];
        // Built before the authState null check; it captures authState, which is non-null whenever
        // this callback can run.
        AuthorizationService.TokenResponseCallback callback = new AuthorizationService.TokenResponseCallback() {
            @Override
            public void onTokenRequestCompleted(
                    TokenResponse tokenResponse,
                    AuthorizationException authException) {

                // Update the persisted authState
                authState.update(tokenResponse, authException);
                // The AuthState is updated and persisted on failure too, so the error from a
                // failed refresh is stored with it.
                WhitelabelPrefsManager.getSharedInstance().setAuthState(authState);

                // If we have an exception, the refresh failed
                if (authException != null) {
                    log.warn("Token Exchange failed", "");
                    if (tokenCallback != null) {
                        tokenCallback.onFailure();
                    }
                } else if (tokenResponse != null) {
                    String user = "";
                    String domain = null;

                    // Get user info from the headers if available
                    if (Meridian.getShared().getCustomHttpHeaders() != null) {
                        // Existing custom headers take priority: their User-Email and User-Domain
                        // are reused, so setAuthHeaders keeps the same identity with the new
                        // token.
                        user = Meridian.getShared().getCustomHttpHeaders().get("User-Email");
                        domain = Meridian.getShared().getCustomHttpHeaders().get("User-Domain");
                    } else if (MeridianApplication.getSsoUser() != null) {
                        // or get user info from the signed-in SSO user
                        user = MeridianApplication.getSsoUser().getUsername();

                        // When the identity comes from the signed-in user, the domain comes from
                        // the stored SSO config, or stays null without one.
                        final SsoConfig ssoConfig = WhitelabelPrefsManager.getSharedInstance().getSsoConfig();
                        domain = ssoConfig != null ? ssoConfig.getDomain() : null;
                    }

                    // Update the auth headers with the new access token
                    if (!Strings.isNullOrEmpty(user)) {
                        // With no user found the headers are left as they are, yet onSuccess still
                        // fires below.
                        setAuthHeaders(authState.getAccessToken(), user, domain);
                    }

                    if (tokenCallback != null) {
                        tokenCallback.onSuccess();
                    }
                } else {
                    log.warn("Token Exchange failed (null response)");
                    if (tokenCallback != null) {
                        tokenCallback.onFailure();
                    }
                }
                try {
                    // Disposes the service created for this refresh, reached through the
                    // one-element array because the callback is built before the service exists;
                    // errors from dispose are ignored.
                    refreshService[0].dispose();
                } catch (Exception e) { }

                // Another refresh may have replaced the shared field in the meantime, so it is
                // cleared only if it still holds this refresh's service.
                if (getAuthService() == refreshService[0]) {
                    setAuthService(null);
                }
            }
        };

        if (authState == null) {
            log.debug("No auth state");
            if (tokenCallback != null) {
                tokenCallback.onFailure();
            }
            return;
        }

        // Both the shared field and this refresh's slot point to the new service.
        authService = new AuthorizationService(context, APP_AUTH_CONFIGURATION);
        refreshService[0] = authService;
        try {
            log.debug("performTokenRefreshRequest ");
            // The request is built from the refresh token and client authentication stored in
            // authState; a throw while building or sending it is caught below.
            authService.performTokenRequest(
                    authState.createTokenRefreshRequest(),
                    authState.getClientAuthentication(),
                    callback);

        } catch (Exception e){
            log.debug("performTokenRequest ex %s", e.toString());
            // The callback never runs in this case, so the service is disposed here instead.
            authService.dispose();
            if (tokenCallback != null) {
                tokenCallback.onFailure();
            }
        }
    }

    /**
     * Replaces all custom headers with a new map; for example ("abc", "user", "") gives
     * Authorization "Bearer abc", User-Email "user" and User-Type "editor", with no User-Domain
     * because the domain is empty.
     */
    public static void setAuthHeaders(final String accessToken, final String email, final String domain) {

        Map<String, String> customHttpHeaders = new HashMap<String,String>();
        customHttpHeaders.put("Authorization", "Bearer " + accessToken);
        customHttpHeaders.put("User-Email", email);

        if (!Strings.isNullOrEmpty(domain)){
            customHttpHeaders.put("User-Domain", domain);
        }

        customHttpHeaders.put("User-Type", "editor");

        Meridian.getShared().setCustomHttpHeaders(customHttpHeaders);
    }

    public static void scheduleRefreshTokenJob(Context context, long expirationTime) {
        log.debug("startRefreshTokenJob");

        // expirationTime is in milliseconds, the unit setPeriodic takes; zero or a negative value
        // falls back to one hour, 3,600,000 ms.
        long expiration = expirationTime <= 0 ? 60 * 60 * 1000 : expirationTime;

        // Job id 1009 ties this to cancelRefreshTokenJob, and scheduling again with the same id
        // replaces the existing job. The period is 90% of the expiration, so 3,600,000 ms gives
        // 3,240,000 ms (54 minutes).
        JobInfo.Builder builder = new JobInfo.Builder(1009,
                new ComponentName(context, UpdateTokensJob.class))
                // based on expiration time specified (less 10%)
                .setPeriodic((long)(.9 * expiration))
                // require any network
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // If no scheduler is available, nothing is scheduled and no error is reported.
        if (jobScheduler != null){
            jobScheduler.schedule(builder.build());
        }
    }

    public static void cancelRefreshTokenJob(Context context) {
        log.debug("stopRefreshTokenJob");

        JobScheduler jobScheduler =
                (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler != null) {
            // Cancels by the same id 1009 and does nothing if no such job exists.
            jobScheduler.cancel(1009);
        }
    }

    /**
     * Ends the SSO part of a session: the refresh job, the stored AppAuth state and SSO
     * configuration, the profile and the SSO headers.
     */
    public static void clearSession(Context context) {
        cancelRefreshTokenJob(context);
        WhitelabelPrefsManager.getSharedInstance().setAuthState(null);
        WhitelabelPrefsManager.getSharedInstance().setSsoConfig(null);
        MeridianApplication.setCurrentProfile(null);
        clearCustomHeaders();
    }

    /**
     * Reports the outcome of performTokenRefresh; onSuccess only means the token exchange worked,
     * not that the headers changed.
     */
    public interface TokenCallback {
        void onSuccess();
        void onFailure();
    }

    /**
     * Receives a session built either from id-token claims or from the userinfo response.
     */
    public interface UserInfoCallback {
        void onSuccess(SsoSession session);
        void onFailure();
    }
}
