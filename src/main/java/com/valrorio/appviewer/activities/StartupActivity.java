/*
 * Runs the app's launch screen: it settles location permissions, restores or creates a login
 * session and sends the user on to the next screen. onStart calls checkLocationPermissions, which
 * either requests permissions or goes straight to routeAfterPermissions. That routing tries, in
 * order, connectivity, an OAuth redirect, a deep link and an existing session, and stops at the
 * first that takes over. With no session the two-step login form stays up: the email step looks up
 * SSO configs, and a match starts an AppAuth browser login whose redirect comes back through
 * onNewIntent into handleAuthResponse. With no match the password step sends a LoginRequest. The
 * fields emailStep, pendingUri, ssoConfig and authService carry state between these asynchronous
 * steps.
 */
package com.valrorio.appviewer.activities;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.NoConnectionError;
import com.valrorio.appviewer.MeridianApplication;
import com.valrorio.appviewer.R;
import com.valrorio.appviewer.requests.SsoConfigsRequest;
import com.valrorio.appviewer.requests.LoginRequest;
import com.valrorio.appviewer.user.MeridianUserSession;
import com.valrorio.appviewer.utils.WhitelabelPrefsManager;
import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.internal.analytics.AnalyticsEventUtils;
import com.valrorio.meridian.internal.analytics.MeridianAnalytics;
import com.valrorio.meridian.locationsharing.LocationSharing;
import com.valrorio.meridian.requests.MeridianRequest;
import com.valrorio.meridian.util.Strings;

import app.databinding.StartupBinding;
import com.valrorio.appviewer.events.AppRestarter;
import com.valrorio.appviewer.events.LocationChangeRequest;
import session.SsoSession;
import sso.SsoConfig;
import com.valrorio.appviewer.utils.views.DialogUtils;
import com.valrorio.appviewer.utils.views.ViewUtils;
import app.util.NetworkUtils;
import app.util.ShakeSensorListener;
import app.util.SsoHelper;
import app.util.UrlUtils;
import app.util.ValidationUtils;

import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLHandshakeException;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.TokenResponse;
import net.openid.appauth.ClientSecretBasic;

public class StartupActivity extends BaseActivity {

    public static final int INITIAL_STATE = 0;

    /**
     * Shown by the login button while its request runs. It is closed by the request callbacks, by
     * the SSO setup error dialog and in onDestroy.
     */
    private ProgressDialog progressDialog;
    /**
     * Shown while a location loads, from a deep link or from the last used location. The load
     * callbacks close it, and so does handleDeepLink on each path that returns false after showing
     * it.
     */
    private Dialog loadingDialog;
    private ShakeSensorListener shakeDetector;
    /**
     * Only ever incremented, so once it reaches 2 every later shake opens the settings screen
     * again.
     */
    private int shakeCount = 0;
    /**
     * True while the email form is showing, false while the password form is showing. It drives
     * updateLoginForm, the login button's branch and the back button.
     */
    private boolean emailStep = true;
    private AlertDialog alertDialog;
    private StartupBinding binding;
    /**
     * The SSO config in use. requestSsoConfigs sets it from the lookup result, and
     * handleAuthResponse falls back to the copy in prefs. The token callback reads it to choose
     * how user info is obtained.
     */
    private SsoConfig ssoConfig;
    /**
     * A deep link held back because no session existed when it arrived. startSsoLogin copies it to
     * prefs, the SSO profile callback restores it, and openNextScreen consumes and clears it.
     */
    private Uri pendingUri = null;
    /**
     * AppAuth service used for both the authorization request and the token exchange.
     * startSsoLogin creates it, handleAuthResponse creates it if it is missing, and onDestroy
     * disposes it.
     */
    private AuthorizationService authService;

    /**
     * Shared by the email and password fields. A focused field gets the accent tint and a
     * soft-keyboard request, posted 100 ms later on the view's queue instead of made inside the
     * focus callback. A field that loses focus hides the keyboard and goes back to the grey tint.
     */
    View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // The input method service may come back null, and both branches then skip the
            // keyboard call but still change the tint.
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            if (hasFocus) {
                ViewUtils.setBackgroundTint(view, ContextCompat.getColor(StartupActivity.this, R.color.wl_color_accent));
                if (imm != null) {
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }, 100);
                }
            } else {
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                ViewUtils.setBackgroundTint(view, ContextCompat.getColor(StartupActivity.this, R.color.appviewer_text_grey_lighter));
            }
        }
    };

    /**
     * Requests permissions only outside the first-time user experience, and only when fine
     * location is missing, or on API 31+ when BLUETOOTH_SCAN is missing. Otherwise it routes at
     * once. Notification and nearby-Wi-Fi permissions are added to the request on API 33+ but are
     * never checked, so their absence alone does not trigger a request.
     */
    private void checkLocationPermissions() {
        if (!WhitelabelPrefsManager.getSharedInstance().isFirstTimeUserExperience()
                && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) && ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED))) {
            String[] permissions;
            // Example: on API 32 with location granted but BLUETOOTH_SCAN missing, the request
            // asks for location and scan. On API 34 the same gaps produce the four-permission
            // array.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN};
            } else {
                permissions = new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.BLUETOOTH_SCAN,
                        Manifest.permission.POST_NOTIFICATIONS,
                        Manifest.permission.NEARBY_WIFI_DEVICES
                };
            }

            // The result arrives in onRequestPermissionsResult. Code 201 is not 3, so routing
            // continues there whether or not anything was granted.
            ActivityCompat.requestPermissions(this, permissions, 201);
        } else {
            routeAfterPermissions();
        }
    }

    /**
     * Returns true only when it has taken over the flow: either the region restart dialog is up,
     * or a shared location load has started and will finish this activity. False tells the caller
     * to keep routing. If no session exists, the link is kept in pendingUri for after login.
     */
    private boolean handleDeepLink(Intent intent) {
        if (intent == null || intent.getData() == null || Strings.isNullOrEmpty(intent.getDataString())) {
            return false;
        }

        // On an error the user stays here with an error dialog. On success the location is loaded,
        // so this screen finishes.
        LocationChangeRequest.LocationLoadCallback locationCallback = new LocationChangeRequest.LocationLoadCallback() {
            @Override
            public void onLoadError() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                showErrorDialog(getString(R.string.appviewer_error_loading_location));
            }

            @Override
            public void onLoadComplete() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                finish();
            }
        };

        Uri data = intent.getData();
        // The scheme is read from the intent, while host and path come from its data URI.
        String scheme = intent.getScheme();
        String host = data.getHost();
        String path = data.getPath();

        if (scheme != null) {
            // Does the link's scheme belong to the other region?
            boolean euScheme = scheme.equals(getString(R.string.url_scheme_eu)) ||
                    scheme.equals(getString(R.string.url_scheme_eu_old));
            // Example: the stored environment is EU and the link uses neither EU scheme, so
            // euScheme is false, isEuEnvironment is true and the two differ.
            boolean schemeMismatch = WhitelabelPrefsManager.getSharedInstance().isEuEnvironment() != euScheme;
            if (schemeMismatch) {
                // With a session, switching region would end it, so the user is asked to restart
                // into the other region with this link. Without one, the region is switched in
                // place and the link is processed here.
                if (MeridianApplication.getUserSession() != null) {
                    showDomainRestartDialog(intent.getDataString());
                    return true;
                } else {
                    resetEnvironment();
                    updateEnvironmentButtons();
                }
            }
        }

        // The loading dialog is shown before the session check, so each early exit below has to
        // close it.
        loadingDialog = DialogUtils.showProgressDialog(getWindow().getContext(), getString(R.string.loading_location));
        loadingDialog.show();
        
        // No usable session: the link is parked for openNextScreen or startSsoLogin, and false
        // lets routing fall through to the login form.
        if (MeridianApplication.getUserSession() == null || MeridianApplication.getUserSession().getSessionId() == null) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            pendingUri = data;
            return false;
        }
        // Host and path are joined without a separator. The host must therefore be the prefix's
        // first segment, and the path must begin with "/sharing" right after it.
        if ((host+path).startsWith("meridian/sharing")) {
            String locationId = UrlUtils.extractPathSegment(data.toString(), "locations");
            // A sharing link without a "locations" segment falls through to false, which closes
            // the loading dialog and leaves routing to the caller.
            if (locationId != null) {
                // The full link is passed along with the key built from the location id. The
                // callback above then closes this screen or shows the error.
                LocationChangeRequest.create(EditorKey.forApp(locationId), locationCallback).setUri(data).execute();
                return true;
            }
        }

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        return false;
    }

    /**
     * Claims intents whose data contains the OAuth redirect URI. The USED_INTENT extra marks one
     * as handled, so a later pass through routing, for example on the next onStart, does not
     * exchange the same code again. The method still returns true, so routing stops.
     */
    private boolean handleRedirectIntent(Intent intent) {
        Uri data = intent.getData();
        if (data != null) {
            if (data.toString().contains("com.valrorio.appviewer://redirect_oauth")) {
                if (!intent.hasExtra("USED_INTENT")) {
                    handleAuthResponse(intent);
                    intent.putExtra("USED_INTENT", true);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Completes SSO. It turns the redirect into an AuthState, exchanges the code for tokens,
     * creates a session with id "SSO", schedules a refresh and loads the user profile from the
     * userinfo endpoint or the ID token. Once the profile arrives it sets auth headers and routes
     * on. A redirect without a response only shows a login error.
     */
    private void handleAuthResponse(Intent intent) {
        //process authorization response
        AuthorizationResponse response = AuthorizationResponse.fromIntent(intent);
        AuthorizationException ex = AuthorizationException.fromIntent(intent);
        // Holds both the response and any exception. The token callback updates it and stores it
        // in prefs.
        final AuthState authState = new AuthState(response, ex);
        if (response != null) {
            logger.info(String.format("Handled Authorization Response %s ", authState.jsonSerializeString()));
            // Null when this activity instance did not start the login itself, for example after
            // being recreated while the browser was open.
            if (authService == null) {
                authService = new AuthorizationService(this, SsoHelper.APP_AUTH_CONFIGURATION);
            }
            final AuthorizationService service = authService;
            AuthorizationService.TokenResponseCallback tokenResponseCallback = new AuthorizationService.TokenResponseCallback() {
                @Override
                public void onTokenRequestCompleted(TokenResponse tokenResponse, AuthorizationException authException) {
                    authState.update(tokenResponse, authException);

                    // The state is saved before branching, so prefs also keep it after a failed
                    // exchange.
                    WhitelabelPrefsManager.getSharedInstance().setAuthState(authState);
                    if (authException != null) {
                        // token exchange failed
                        logger.warn("Token Exchange failed", authException);
                        new AlertDialog.Builder(StartupActivity.this)
                                .setCancelable(false)
                                .setTitle(getString(R.string.account_error))
                                .setMessage(getString(R.string.account_error_logging_in) + "(" + authException.getLocalizedMessage() + ")")
                                .setPositiveButton(getString(R.string.mr_ok), null)
                                .create()
                                .show();
                    } else if (tokenResponse != null) {
                        // The session id "SSO" is what onCreate checks on a later launch to
                        // reapply the SSO auth headers.
                        MeridianApplication.setUserSession(new MeridianUserSession("SSO", tokenResponse.accessToken));
                        String refreshToken = tokenResponse.refreshToken;
                        if (!Strings.isNullOrEmpty(refreshToken)) {
                            // The delay comes from AuthState's expiry if known, else the token
                            // response's, else 0. Example: an expiry 3,600,000 ms after now gives
                            // a delay of 3,600,000. An expiry already past gives a negative value,
                            // which is passed on as is.
                            long delayMillis;
                            if (authState.getAccessTokenExpirationTime() == null) {
                                if (tokenResponse.accessTokenExpirationTime == null) {
                                    delayMillis = 0;
                                } else {
                                    delayMillis = tokenResponse.accessTokenExpirationTime - System.currentTimeMillis();
                                }
                            } else {
                                delayMillis = authState.getAccessTokenExpirationTime() - System.currentTimeMillis();
                            }
                            SsoHelper.scheduleRefreshTokenJob(getApplicationContext(), delayMillis);
                        }
                        SsoHelper.UserInfoCallback userInfoCallback = new SsoHelper.UserInfoCallback() {
                            @Override
                            public void onFailure() {
                                // The dialog is skipped if the activity is already finishing. OK
                                // also finishes this screen.
                                if (!StartupActivity.this.isFinishing()) {
                                    new AlertDialog.Builder(StartupActivity.this)
                                            .setCancelable(false)
                                            .setTitle(getString(R.string.account_error))
                                            .setMessage(getString(R.string.account_error_logging_in))
                                            .setPositiveButton(getString(R.string.mr_ok), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    finish();
                                                }
                                            })
                                            .create()
                                            .show();
                                }
                            }

                            @Override
                            public void onSuccess(SsoSession userProfile) {
                                // A null profile does nothing: no dialog appears and no navigation
                                // happens.
                                if (userProfile != null) {
                                    // Reads the config from prefs, not the field, and calls
                                    // getDomain on it directly. This relies on requestSsoConfigs
                                    // having stored a config before the login started.
                                    SsoConfig ssoConfig = WhitelabelPrefsManager.getSharedInstance().getSsoConfig();
                                    String domain = ssoConfig.getDomain();
                                    SsoHelper.setAuthHeaders(authState.getAccessToken(), userProfile.getUsername(), domain);
                                    MeridianApplication.setCurrentProfile(userProfile);
                                    // The username goes onto the live session, and then the same
                                    // session is passed back to the setter.
                                    MeridianApplication.getUserSession().setUsername(userProfile.getUsername());
                                    MeridianApplication.setUserSession(MeridianApplication.getUserSession());

                                    // Clears the stored prompt so the next authorization request
                                    // is built without it.
                                    WhitelabelPrefsManager.getSharedInstance().setSsoPrompt(null);

                                    // restore the link data saved before the SSO login
                                    pendingUri = WhitelabelPrefsManager.getSharedInstance().getIntentData();

                                    if (pendingUri != null) {
                                        // Removed from prefs before it is handled, so a later
                                        // login does not replay the same link.
                                        WhitelabelPrefsManager.getSharedInstance().setIntentData(null);
                                        //push the intent data
                                        Intent tempIntent = new Intent();
                                        tempIntent.setData(pendingUri);
                                        // pendingUri still holds the link when handleDeepLink
                                        // declines. openNextScreen therefore passes it on again:
                                        // to the priming screen on first use, or through
                                        // handleDeepLink once more.
                                        if (!handleDeepLink(tempIntent)) {
                                            openNextScreen();
                                        }
                                    } else {
                                        openNextScreen();
                                    }
                                }
                            }
                        };

                        // The userinfo endpoint is preferred when configured. Otherwise the ID
                        // token is parsed. If neither exists, no profile callback runs.
                        if (!Strings.isNullOrEmpty(ssoConfig.getUserInfoEndpoint())) {
                            SsoHelper.fetchUserInfo(authState, service, ssoConfig, userInfoCallback);
                        } else if (tokenResponse.idToken != null) {
                            SsoHelper.parseIdToken(tokenResponse.idToken, ssoConfig, userInfoCallback);
                        }
                    }
                }
            };
            // The token callback above reads this field when the response arrives. It is filled
            // from prefs here, before the request is sent, for the case where this instance never
            // ran requestSsoConfigs.
            if (ssoConfig == null) {
                ssoConfig = WhitelabelPrefsManager.getSharedInstance().getSsoConfig();
            }
            if (!Strings.isNullOrEmpty("")) {
                ClientSecretBasic clientAuth = new ClientSecretBasic("");
                service.performTokenRequest(response.createTokenExchangeRequest(), clientAuth, tokenResponseCallback);

            } else {
                // Sends the code exchange with the redirect response's own request data. The
                // result arrives in tokenResponseCallback.
                service.performTokenRequest(response.createTokenExchangeRequest(), tokenResponseCallback);
            }
        } else {
            // A null response means the redirect carried no authorization result. Any exception
            // held in ex is not shown; the user sees the generic login error.
            logger.info("Login failed");
            showErrorDialog(getString(R.string.account_error_logging_in));
        }
    }

    /**
     * Starts the browser-based authorization-code login. It builds the service config from the SSO
     * endpoints with no registration endpoint, asks for email, openid and profile scopes, and
     * passes the stored prompt and the typed email as login hint. The redirect returns to this
     * activity through the PendingIntent below.
     */
    private void startSsoLogin(View viewParam, SsoConfig ssoConfig) {
        AuthorizationServiceConfiguration serviceConfig = new AuthorizationServiceConfiguration(
                Uri.parse(ssoConfig.getAuthorizationEndpoint()),
                Uri.parse(ssoConfig.getTokenEndpoint()),
                null);
        String clientId = ssoConfig.getClientId();
        Uri redirectUri = Uri.parse("com.valrorio.appviewer://redirect_oauth");

        //save any current intent to use after SSO login
        WhitelabelPrefsManager.getSharedInstance().setIntentData(pendingUri);

        AuthorizationRequest.Builder authRequestBuilder;
        try {
            // Any exception while configuring the builder is caught. It is logged and shown as a
            // missing-SSO-config dialog, and the method returns without opening the browser.
            authRequestBuilder = new AuthorizationRequest.Builder(
                    serviceConfig,
                    clientId,
                    "code",
                    redirectUri
            );
            authRequestBuilder.setScope("email openid profile");
            String prompt = WhitelabelPrefsManager.getSharedInstance().getSsoPrompt();
            if (prompt != null) {
                authRequestBuilder.setPrompt(prompt);
            }
            // The hint is the trimmed email from the first step. A null text skips it.
            if (binding.alEmail.getText() != null) {
                authRequestBuilder.setLoginHint(binding.alEmail.getText().toString().trim());
            }
        } catch (Exception e) {
            logger.error("Error starting SSO", e);

            new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle(getString(R.string.account_error))
                    .setMessage(getString(R.string.account_no_SSO_config))
                    .setPositiveButton(getString(R.string.mr_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // The progress dialog from the login button is still open here, so OK
                            // closes it along with the error dialog.
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
            return;
        }
        AuthorizationRequest authRequest = authRequestBuilder.build();

        authService = new AuthorizationService(this, SsoHelper.APP_AUTH_CONFIGURATION);

        // The completion intent targets this activity with the HANDLE_AUTHORIZATION_RESPONSE
        // action, which onNewIntent sends to handleAuthResponse. The request's hash code serves as
        // the PendingIntent request code.
        Intent intent = new Intent(viewParam.getContext(), StartupActivity.class);
        intent.setAction("com.valrorio.meridian.HANDLE_AUTHORIZATION_RESPONSE");
        PendingIntent pendingIntent;
        // From API 31 a PendingIntent must declare its mutability. It is made mutable so the
        // authorization result can be added to it when it fires.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(viewParam.getContext(), authRequest.hashCode(), intent, PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(viewParam.getContext(), authRequest.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        try {
            authService.performAuthorizationRequest(authRequest, pendingIntent);
        } catch (ActivityNotFoundException e) {
            logger.error("No suitable browser is available", e);
            String message = getString(R.string.no_browsers_for_SSO_login_error);
            showErrorDialog(message);
        }
    }

    /**
     * Asks whether to restart into the other region for a link. OK switches the environment at
     * once, then after 2000 ms restarts the app with the link as the restart URL so it is opened
     * again in the new region. Cancel only clears the dialog reference.
     */
    private void showDomainRestartDialog(String link) {
        // Only one restart dialog exists at a time. The field is reset on cancel (the button,
        // back or an outside tap) and after the restart runs.
        if (alertDialog == null) {
            alertDialog = new AlertDialog.Builder(this)
                    .setCancelable(true)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            alertDialog = null;
                        }
                    })
                    .setMessage(getResources().getString(R.string.appviewer_domain_restart))
                    .setNegativeButton(getResources().getString(R.string.mr_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            alertDialog = null;
                        }
                    })
                    .setPositiveButton(getResources().getString(R.string.mr_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            // The environment is switched before the delay, so it has already
                            // changed by the time the restart runs.
                            resetEnvironment();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    AppRestarter restarter = AppRestarter.create();
                                    restarter.setRestartUrl(link);
                                    restarter.restart();
                                    alertDialog = null;
                                }
                            }, 2000);
                        }
                    }).create();
            alertDialog.show();
        }
    }

    /**
     * Looks up SSO configs for the trimmed email. Pages are collected and acted on in onComplete:
     * no results moves to the password step, while any result starts SSO with the first config.
     * Errors show a dialog whose OK finishes this activity.
     */
    private void requestSsoConfigs() {
        new SsoConfigsRequest.SsoConfigsRequestBuilder()
                .setEmail(binding.alEmail.getText().toString().trim())
                .setPageListener(new MeridianRequest.PageListener() {
                    // Collects every page of this one request. A new listener, and so a new list,
                    // is made per call.
                    final List<SsoConfig> results = new ArrayList<>();
                    public void addPage(List<SsoConfig> page) {
                        // The analytics event is logged once per page received, including pages
                        // with no configs.
                        AnalyticsEventUtils.logCustomEvent("sso_login",
                                MeridianAnalytics.Type.SESSION.getCategoryName());
                        results.addAll(page);
                    }

                    @Override
                    public void onComplete() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // No config for this email: custom headers are cleared and the password
                        // step shows, with the progress dialog already closed.
                        if (results.size() == 0) {
                            //no SSO config for this email, present standard login
                            emailStep = false;
                            SsoHelper.clearCustomHeaders();
                            updateLoginForm();
                        } else {
                            //use the first SSO config
                            ssoConfig = results.get(0);
                            logger.debug("Using sso %s", ssoConfig);
                            // Stored in prefs as well, because handleAuthResponse and the profile
                            // callback read it from there.
                            WhitelabelPrefsManager.getSharedInstance().setSsoConfig(ssoConfig);
                            startSsoLogin(getWindow().getDecorView(), ssoConfig);
                        }
                    }

                    @Override
                    public void onResponse(Object response) {
                        // Assumes each response object is a list of SsoConfig.
                        addPage((List<SsoConfig>) response);
                    }
                })
                .setErrorListener(new MeridianRequest.ErrorListener() {
                    @Override
                    public void onError(Throwable error) {
                        logger.error("Error getting SSO information", error);
                        SsoHelper.clearCustomHeaders();
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        String errorMessage = getString(R.string.whitelabel_error_loading_locations);
                        // If it's a connectivity issue with the host name or bad cert
                        if (error instanceof NoConnectionError) {
                            // Example: a NoConnectionError caused by an SSLHandshakeException
                            // shows the bad-SSL message. Any other NoConnectionError shows the
                            // no-internet message. Any other error type keeps the generic message.
                            errorMessage = (error.getCause() instanceof SSLHandshakeException)
                                    ? getString(R.string.error_bad_ssl)
                                    : getString(R.string.error_no_internet);
                        }
                        // No dialog is shown on a finishing activity. When shown, OK finishes the
                        // screen.
                        if (!StartupActivity.this.isFinishing()) {
                            new AlertDialog.Builder(StartupActivity.this)
                                    .setCancelable(false)
                                    .setTitle(getString(R.string.appviewer_error))
                                    .setMessage(errorMessage)
                                    .setPositiveButton(getString(R.string.mr_ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                            finish();
                                        }
                                    })
                                    .create()
                                    .show();
                        }
                    }
                })
                .build()
                .sendRequest();
    }

    /**
     * Non-cancelable error dialog whose OK only closes it; the user stays on this screen.
     */
    private void showErrorDialog(String message) {
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getString(R.string.appviewer_error))
                .setMessage(message)
                .setPositiveButton(getString(R.string.mr_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * Goes on after login. On first use it clears the current intent's data and action, so a later
     * routing pass does not replay them, then opens the priming screen with any pending link and
     * keeps this activity. Otherwise a pending link is first offered to handleDeepLink, and if
     * declined the locations list opens and this activity finishes.
     */
    private void openNextScreen() {
        if (WhitelabelPrefsManager.getSharedInstance().isFirstTimeUserExperience()) {
            if (getIntent() != null) {
                getIntent().setData(null);
                getIntent().setAction(null);
            }
            Intent intent = new Intent(StartupActivity.this, MobilePrimingActivity.class);
            if (pendingUri != null) {
                intent.setData(pendingUri);
                pendingUri = null;
            }
            startActivity(intent);
        } else {
            if (pendingUri != null) {
                // The link is put back onto this activity's own intent and cleared from the field
                // before handleDeepLink runs, so it is not consumed twice.
                getIntent().setData(pendingUri);
                pendingUri = null;
                //push the intent data back through our initial processing
                if (handleDeepLink(getIntent())) {
                    return;
                }
            }
            startActivity(new Intent(StartupActivity.this, ShowLocationsActivity.class));
            this.finish();
        }
    }

    /**
     * Order matters. Without connectivity it waits for a connection and restarts the app. An OAuth
     * redirect is claimed before handleDeepLink, since the redirect also carries data. A deep link
     * comes next, then an existing session. With no session nothing happens and the login form
     * stays.
     */
    private void routeAfterPermissions() {
        if (!NetworkUtils.checkConnectivity(this, this)) {
            // The receiver unregisters itself on the first connected event before restarting.
            // onDestroy also unregisters it.
            NetworkUtils.registerReceiver(this, new NetworkUtils.ConnectivityListener() {
                @Override
                public void onConnectivityChanged(boolean connected) {
                    if (connected) {
                        NetworkUtils.unregisterReceiver(StartupActivity.this);
                        AppRestarter.getInstance().restart();
                    }
                }
            });
            return;
        }
        if (handleRedirectIntent(getIntent())) {
            return;
        }

        if (handleDeepLink(getIntent())) {
            return;
        }

        // A session with an id means the user is logged in. On first use this goes to priming.
        // Otherwise it reopens the last location if one is stored, or else the location list. This
        // activity is not finished in the priming and location-list branches.
        if (MeridianApplication.getUserSession() != null && MeridianApplication.getUserSession().getSessionId() != null) {
            if (WhitelabelPrefsManager.getSharedInstance().isFirstTimeUserExperience()) {
                // Reset data in case of deep link
                if (getIntent() != null) {
                    getIntent().setData(null);
                    getIntent().setAction(null);
                }
                Intent intent = new Intent(StartupActivity.this, MobilePrimingActivity.class);
                startActivity(intent);
            } else {
                if (WhitelabelPrefsManager.getSharedInstance().getLastLocation() != null) {
                    loadingDialog = DialogUtils.showProgressDialog(getWindow().getContext(), getString(R.string.loading_location));
                    loadingDialog.show();
                    LocationChangeRequest.LocationLoadCallback callback = new LocationChangeRequest.LocationLoadCallback() {
                        @Override
                        public void onLoadError() {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }

                            // The stored location is cleared before restarting, so the next launch
                            // falls through to the location list instead of failing on the same
                            // location again.
                            WhitelabelPrefsManager.getSharedInstance().setLastLocation(null);
                            AppRestarter.getInstance().restart();
                        }

                        @Override
                        public void onLoadComplete() {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }

                            finish();
                        }
                    };
                    LocationChangeRequest.create(WhitelabelPrefsManager.getSharedInstance().getLastLocation(), callback).execute();
                } else {
                    Intent intent = new Intent(StartupActivity.this, ShowLocationsActivity.class);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Returns the other region's counterpart of the current environment, not the current one.
     * Example: PRODUCTION gives PRODUCTION_EU, STAGING_EU gives STAGING, and PRODUCTION_EU or any
     * unlisted value gives PRODUCTION.
     */
    private WhitelabelPrefsManager.Environment selectEnvironment() {
        WhitelabelPrefsManager.Environment environment;
        switch (WhitelabelPrefsManager.getSharedInstance().getEnvironment()) {
            case STAGING_EU:
                environment = WhitelabelPrefsManager.Environment.STAGING;
                break;
            case DEV:
            case STAGING:
            case PRODUCTION:
                environment = WhitelabelPrefsManager.Environment.PRODUCTION_EU;
                break;
            case PRODUCTION_EU:
            default:
                environment = WhitelabelPrefsManager.Environment.PRODUCTION;
                break;
        }
        return environment;
    }

    /**
     * Switches to the counterpart environment. Any session with a token is dropped, and location
     * sharing is stopped if the current app used it. The SDK's base URIs are then repointed.
     */
    private void resetEnvironment() {
        // Ensure a default environment
        WhitelabelPrefsManager.Environment environment = selectEnvironment();

        // No session counts as an empty token, so the logout block is skipped.
        String sessionToken = MeridianApplication.getUserSession() != null ? MeridianApplication.getUserSession().getSessionToken() : "";
        if (!Strings.isNullOrEmpty(sessionToken)) {
            MeridianApplication.setUserSession(null);
            // The config is checked first because the current app is read from it.
            if (MeridianApplication.getConfig() != null && MeridianApplication.requireCurrentApp().isLocationSharing()) {
                // We were location sharing in the old app, so clean it up
                LocationSharing.shared().stopPostingLocationUpdates(this);
                LocationSharing.shared().setCurrentUser(null);
                WhitelabelPrefsManager.getSharedInstance().setFriendsUser(null);
            }
        }

        // Must run before the two URL reads below, since they come from prefs and have to reflect
        // the new environment.
        WhitelabelPrefsManager.getSharedInstance().setEnvironment(environment);

        // Reset meridian apis
        Meridian.getShared().setAPIBaseUri(WhitelabelPrefsManager.getSharedInstance().getEditUrl());
        Meridian.getShared().setTagsBaseUri(WhitelabelPrefsManager.getSharedInstance().getTagsUrl());
        // The editor token and current app belong to the old environment, so both are cleared. A
        // new login sets the token again.
        Meridian.getShared().setEditorToken(null);
        MeridianApplication.setCurrentApp(null);
    }

    /**
     * Switches the form between steps. The email step shows the email field and region selector
     * and hides the password field (INVISIBLE, so it keeps its space) and the forgot link. The
     * password step focuses the password, hides the email field and selector, and shows the forgot
     * link. Either way the button is enabled only while the visible field has text.
     */
    private void updateLoginForm() {
        if (emailStep) {
            binding.alInputlayoutEmail.setVisibility(View.VISIBLE);
            binding.alInputlayoutPassword.setVisibility(View.INVISIBLE);
            binding.alForgotPassword.setVisibility(View.GONE);
            binding.alDomainLayout.setVisibility(View.VISIBLE);
            binding.alLoginButton.setText(getString(R.string.appviewer_continue));
            if (binding.alEmail.length() > 0) {
                ViewUtils.setBackgroundTint(binding.alLoginButton, ContextCompat.getColor(this, R.color.wl_color_primary_dark));
                binding.alLoginButton.setEnabled(true);
            } else {
                ViewUtils.setBackgroundTint(binding.alLoginButton, ContextCompat.getColor(this, R.color.appviewer_icon_disabled));
                binding.alLoginButton.setEnabled(false);
            }

        } else {
            binding.alPassword.requestFocus();
            binding.alInputlayoutEmail.setVisibility(View.GONE);
            binding.alInputlayoutPassword.setVisibility(View.VISIBLE);
            binding.alForgotPassword.setVisibility(View.VISIBLE);
            binding.alDomainLayout.setVisibility(View.GONE);
            binding.alLoginButton.setText(getString(R.string.appviewer_log_in));
            if (binding.alPassword.length() > 0) {
                ViewUtils.setBackgroundTint(binding.alLoginButton, ContextCompat.getColor(this, R.color.wl_color_primary_dark));
                binding.alLoginButton.setEnabled(true);
            } else {
                ViewUtils.setBackgroundTint(binding.alLoginButton, ContextCompat.getColor(this, R.color.appviewer_icon_disabled));
                binding.alLoginButton.setEnabled(false);
            }

        }
    }

    /**
     * Called by the two region buttons. Picking the region already in use does nothing, and
     * picking EU from staging does nothing. Otherwise resetEnvironment runs. It toggles to the
     * counterpart, so example: in PRODUCTION_EU, picking PRODUCTION switches to PRODUCTION.
     */
    protected void onEnvironmentSelected(WhitelabelPrefsManager.Environment env) {
        // Don't let changes occur to our current environment via the app.
        if (env == WhitelabelPrefsManager.Environment.PRODUCTION && !WhitelabelPrefsManager.getSharedInstance().isEuEnvironment()) {
            return; // don't reset to 2x if we are already there (and not switching from EU)
        }
        if (env == WhitelabelPrefsManager.Environment.PRODUCTION_EU && WhitelabelPrefsManager.getSharedInstance().isEuEnvironment()) {
            return; // don't reset to EU if we are already there (and not switching from 2x)
        }
        if (env == WhitelabelPrefsManager.Environment.PRODUCTION_EU && WhitelabelPrefsManager.getSharedInstance().isStagingEnvironment()) {
            return; // don't switch to EU from staging
        }
        // reset environments
        resetEnvironment();
    }

    /**
     * On the password step, back returns to the email step instead of leaving. On the email step
     * it finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if (!emailStep) {
            emailStep = true;
            updateLoginForm();
        } else {
            finish();
        }
    }

    /**
     * Builds the form and its listeners, registers the shake detector and hides the logo. If a
     * stored SSO session exists, it reapplies that session's auth headers. Routing itself waits
     * for onStart.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = StartupBinding.inflate(getLayoutInflater());
        View contentView = binding.getRoot();
        setContentView(contentView);

        // Keep our flag for the login type set.
        emailStep = true;
        updateLoginForm();

        binding.alEmail.setOnFocusChangeListener(focusChangeListener);
        binding.alPassword.setOnFocusChangeListener(focusChangeListener);
        // Enables the login button while the email has text and disables it when empty; the
        // password watcher below does the same for its field.
        binding.alEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    ViewUtils.setBackgroundTint(binding.alLoginButton, ContextCompat.getColor(StartupActivity.this, R.color.wl_color_primary_dark));
                    binding.alLoginButton.setEnabled(true);
                } else if (s.length() == 0) {
                    ViewUtils.setBackgroundTint(binding.alLoginButton, ContextCompat.getColor(StartupActivity.this, R.color.appviewer_icon_disabled));
                    binding.alLoginButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        binding.alPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    ViewUtils.setBackgroundTint(binding.alLoginButton, ContextCompat.getColor(StartupActivity.this, R.color.wl_color_primary_dark));
                    binding.alLoginButton.setEnabled(true);
                } else if (s.length() == 0) {
                    ViewUtils.setBackgroundTint(binding.alLoginButton, ContextCompat.getColor(StartupActivity.this, R.color.appviewer_icon_disabled));
                    binding.alLoginButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        binding.alDomainDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEnvironmentSelected(WhitelabelPrefsManager.Environment.PRODUCTION);
                updateEnvironmentButtons();
            }
        });
        binding.alDomainEu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEnvironmentSelected(WhitelabelPrefsManager.Environment.PRODUCTION_EU);
                updateEnvironmentButtons();
            }
        });
        binding.alLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // && binds tighter than ||, so this reads as an empty trimmed email on the email
                // step or an empty password on the password step. Example: an email of three
                // spaces fails here. The password is not trimmed, so a spaces-only password
                // passes.
                if (emailStep
                        && (binding.alEmail.getText() == null || Strings.isNullOrEmpty(binding.alEmail.getText().toString().trim()))
                        || !emailStep && (binding.alPassword.getText() == null || Strings.isNullOrEmpty(binding.alPassword.getText().toString()))) {
                    DialogUtils.showAlertDialog(binding.alLoginButton.getContext(), getString(R.string.appviewer_error),
                            getString(R.string.appviewer_enter_username_password)).show();
                    return;
                } else if (emailStep && binding.alEmail.getText() != null && !Strings.isNullOrEmpty(binding.alEmail.getText().toString().trim()) && !ValidationUtils.isValidEmail(binding.alEmail.getText().toString().trim())) {
                    DialogUtils.showAlertDialog(binding.alLoginButton.getContext(), "", getString(R.string.appviewer_invalid_email_error)).show();
                    return;
                }
                progressDialog = DialogUtils.showProgressDialog(StartupActivity.this, getString(R.string.appviewer_please_wait));
                progressDialog.show();

                // Both branches leave the progress dialog open for their callbacks to close.
                if (emailStep) {
                    // look up SSO configs for the email; without one the password form is shown
                    requestSsoConfigs();
                } else {
                    // Reset before the request, so on a failed login updateLoginForm shows the
                    // email step again with the email kept and the password cleared.
                    emailStep = true;

                    LoginRequest request = new LoginRequest.LoginRequestBuilder()
                            .setUsername(binding.alEmail.getText().toString().trim())
                            .setPassword(binding.alPassword.getText().toString())
                            .setResponseListener(new LoginRequest.LoginResponseListener() {
                                @Override
                                public void onLoginComplete(MeridianUserSession userSession) {
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    if (userSession != null) {
                                        // Fields are cleared only on success, before moving on.
                                        binding.alEmail.setText("");
                                        binding.alPassword.setText("");
                                        AnalyticsEventUtils.logCustomEvent("login",
                                                MeridianAnalytics.Type.SESSION.getCategoryName());
                                        MeridianApplication.setUserSession(userSession);
                                        // The SDK's editor token is set to the new session token.
                                        Meridian.getShared().setEditorToken(userSession.getSessionToken());
                                        openNextScreen();
                                    } else {
                                        if (!StartupActivity.this.isFinishing()) {
                                            DialogUtils.showAlertDialog(binding.alEmail.getContext(), getString(R.string.appviewer_log_in_failed),
                                                    getString(R.string.appviewer_error_logging_in)).show();
                                        }
                                        // Clear out the password
                                        binding.alPassword.setText("");
                                        updateLoginForm();
                                    }
                                }
                            })
                            .build();
                    request.sendRequest();
                }
            }
        });
        binding.alForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent forgotPasswordIntent = new Intent(StartupActivity.this, ForgotPasswordActivity.class);
                // The trimmed email goes along as the EMAIL_ADDRESS extra.
                forgotPasswordIntent.putExtra("EMAIL_ADDRESS", binding.alEmail.getText().toString().trim());
                startActivity(forgotPasswordIntent);
            }
        });

        updateEnvironmentButtons();
        applyThemeColor();

        shakeDetector = new ShakeSensorListener(new ShakeSensorListener.ShakeListener() {
            @Override
            public void onShake() {
                shakeCount++;
                // From the second shake, and only while the app is in the foreground, the form
                // resets to the email step and settings opens.
                if (shakeCount >= 2) {
                    if (MeridianApplication.isInForeground()) {
                        emailStep = true;
                        updateLoginForm();
                        startActivity(new Intent(StartupActivity.this, SettingsActivity.class));
                    }
                }
            }
        });
        SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        shakeDetector.register(sensorManager);

        // Hide the logo, and show the login screen
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            binding.alLogo.setVisibility(View.GONE);
                            binding.loginScreen.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }, 1000);
        } else {
            binding.alLogo.setVisibility(View.GONE);
            binding.loginScreen.setVisibility(View.VISIBLE);
        }

        // A session with id "SSO", as created by handleAuthResponse, gets its headers reapplied
        // from the stored username and token. The domain is null if no SSO config is stored.
        if (MeridianApplication.getUserSession() != null && MeridianApplication.getUserSession().getSessionId() != null && MeridianApplication.getUserSession().getSessionId().equals("SSO")) {
            String email = MeridianApplication.getUserSession().getUsername();
            String token = MeridianApplication.getUserSession().getSessionToken();
            //get the sso config for this token
            if (!Strings.isNullOrEmpty(email) && !Strings.isNullOrEmpty(token)) {
                SsoConfig ssoConfig = WhitelabelPrefsManager.getSharedInstance().getSsoConfig();
                String domain = ssoConfig == null ? null : ssoConfig.getDomain();
                SsoHelper.setAuthHeaders(token, email, domain);
            }
        }
    }

    // Handles intents delivered to the already running activity
    @Override
    protected void onNewIntent(Intent intent) {
        // Handles intents delivered to the running instance. A first-time authorization response
        // goes to handleAuthResponse, is marked used and skips link handling. An already used one
        // falls through to handleDeepLink. onNewIntent does not call setIntent, so getIntent() in
        // later routing still returns the intent that started this activity.
        String action = intent.getAction();
        if (action != null) {
            boolean skipDeepLinkProcessing = false;
            switch (action) {
                case "com.valrorio.meridian.HANDLE_AUTHORIZATION_RESPONSE":
                    if (!intent.hasExtra("USED_INTENT")) {
                        handleAuthResponse(intent);
                        intent.putExtra("USED_INTENT", true);
                        skipDeepLinkProcessing = true;
                    }
                    break;
                case "com.valrorio.meridian.FAILED_AUTHORIZATION_RESPONSE":
                    logger.debug("Got SSO failure %s", intent.toString());
                    super.onNewIntent(intent);
                    break;
                default:
                    super.onNewIntent(intent);
                    break;
            }
            if (skipDeepLinkProcessing){
                return;
            }
        } else {
            super.onNewIntent(intent);
        }
        // Returns the same whether or not handleDeepLink took over; a declined link does nothing
        // further here.
        if (handleDeepLink(intent)) {
            return;
        }
    }

    /**
     * Request code 3 checks permissions again. Any other code, including the 201 sent by
     * checkLocationPermissions, goes straight to routing whatever was granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 3) {
            checkLocationPermissions();
        } else {
            routeAfterPermissions();
        }
    }

    /**
     * Runs on every start, including returns from the browser, priming or settings, so routing
     * repeats each time. That is why handled intents are marked or cleared.
     */
    @Override
    protected void onStart() {
        super.onStart();
        updateEnvironmentButtons();
        applyThemeColor();
        checkLocationPermissions();
    }

    /**
     * Closes dialogs, detaches the shake listener before unregistering it, disposes the AppAuth
     * service and drops the connectivity receiver before the base class tears down.
     */
    @Override
    protected void onDestroy() {
        if (progressDialog != null) progressDialog.dismiss();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (shakeDetector != null) {
            shakeDetector.setListener(null);
            shakeDetector.unregister();
            shakeDetector = null;
        }
        if (authService != null) {
            authService.dispose();
        }
        NetworkUtils.unregisterReceiver(StartupActivity.this);
        super.onDestroy();
    }

    /**
     * Puts a tinted check on the current region's option. The other option gets extra start
     * padding equal to the check's width plus drawable padding, so both labels line up. Example:
     * check 48, end padding 16 and drawable padding 8 give the unchecked label a start padding of
     * 72. The checked label starts at 16 + 48 + 8 = 72 as well.
     */
    protected void updateEnvironmentButtons() {
        Drawable check = ContextCompat.getDrawable(this, R.drawable.check);
        int checkWidth = 48;
        if (check != null) {
            // The drawable's intrinsic width replaces the 48 fallback, which only applies when the
            // drawable is missing.
            checkWidth = check.getIntrinsicWidth();
            check.setColorFilter(new BlendModeColorFilter(0xFF297BC0, BlendMode.SRC_IN));
        }
        int endPadding = binding.alDomainDefault.getPaddingEnd();
        int drawablePadding = binding.alDomainDefault.getCompoundDrawablePadding();

        // Put the check mark on the selected region
        if (WhitelabelPrefsManager.getSharedInstance().isEuEnvironment()) {
            binding.alDomainDefault.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            binding.alDomainDefault.setPaddingRelative(checkWidth+endPadding+drawablePadding, binding.alDomainDefault.getPaddingTop(), endPadding, binding.alDomainDefault.getPaddingBottom());
            binding.alDomainEu.setCompoundDrawablesWithIntrinsicBounds(check, null, null, null);
            binding.alDomainEu.setPaddingRelative(endPadding, binding.alDomainEu.getPaddingTop(), endPadding, binding.alDomainEu.getPaddingBottom());
        } else {
            binding.alDomainDefault.setCompoundDrawablesWithIntrinsicBounds(check, null, null, null);
            binding.alDomainDefault.setPaddingRelative(endPadding, binding.alDomainDefault.getPaddingTop(), endPadding, binding.alDomainDefault.getPaddingBottom());
            binding.alDomainEu.setCompoundDrawables(null, null, null, null);
            binding.alDomainEu.setPaddingRelative(checkWidth+endPadding+drawablePadding, binding.alDomainEu.getPaddingTop(), endPadding, binding.alDomainEu.getPaddingBottom());
        }

        // Hide the domain option if we are not using production
        if (WhitelabelPrefsManager.getSharedInstance().isDevEnvironment() || WhitelabelPrefsManager.getSharedInstance().isStagingEnvironment()) {
            binding.alDomainLayout.setVisibility(View.GONE);
        } else {
            binding.alDomainLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the status bar color from the app's configured color resource. onCreate and every
     * onStart call it.
     */
    protected void applyThemeColor() {
        ViewUtils.setStatusBarColor(this, ContextCompat.getColor(this, MeridianApplication.getStatusBarColor()));
    }
}
