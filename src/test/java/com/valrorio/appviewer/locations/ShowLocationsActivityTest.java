/*
 * Tests the location list screen: how it groups and sorts locations, how it searches, how it
 * handles a slow or failed load, and what happens when tokens are refused or the user logs out.
 * rows flattens the laid-out rows into strings, headers by organisation name and locations by name
 * plus any visible distance, so assertions compare plain lists. Tests control loading by stopping
 * and restarting the request queue or by pointing the API base URI at an unreachable address. They
 * then cycle the activity through pause and resume to trigger reloads.
 */
package com.valrorio.appviewer.locations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.valrorio.appviewer.AppTest;
import com.valrorio.appviewer.MeridianApplication;
import com.valrorio.appviewer.R;
import com.valrorio.appviewer.activities.ShowLocationsActivity;
import com.valrorio.appviewer.activities.StartupActivity;
import com.valrorio.appviewer.user.MeridianUserSession;
import com.valrorio.appviewer.utils.WhitelabelPrefsManager;
import com.valrorio.meridian.Meridian;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.ResponseTypeValues;
import net.openid.appauth.TokenResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.util.SsoHelper;

/** J10: the location list, its distances and its search; a refused token signs out. */
@RunWith(RobolectricTestRunner.class)
public class ShowLocationsActivityTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private ShowLocationsActivity launch() {
        ShowLocationsActivity activity = Robolectric.buildActivity(ShowLocationsActivity.class).setup().get();
        // Idling once after setup runs work the screen posted while starting.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The rows' texts, headers and names, as laid out. */
    private static List<String> rows(ShowLocationsActivity activity) {
        List<String> rows = new ArrayList<>();
        for (View row : locationRows(activity)) {
            TextView org = row.findViewById(R.id.asli_org_name);
            TextView name = row.findViewById(R.id.asli_name);
            TextView distance = row.findViewById(R.id.asli_distance);
            // Because + binds tighter than ?:, the distance is appended only in the location
            // branch and never to a header.
            rows.add(org != null ? org.getText().toString() : name.getText()
                    + (distance.getVisibility() == View.VISIBLE ? " " + distance.getText() : ""));
        }
        return rows;
    }

    @Test
    public void listsLocationsByOrganisationWithDistanceAndSearches() {
        signInAsAda();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShowLocationsActivity activity = launch();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.5055);
        fix.setLongitude(-0.0754);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        await(() -> !rows(activity).isEmpty());
        // Advancing the main looper clock by three seconds runs delayed work the screen posted
        // before the rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        List<String> rows = rows(activity);
        // The first header is followed by its two locations, nearest first, then the next
        // organisation's header.
        assertEquals(List.of("HARBOUR MUSEUM", "Harbour Museum Main Hall 0.0 mi", "Harbour Museum Boat Shed 0.1 mi",
                "NORTHFIELD UNIVERSITY"), rows.subList(0, 4));
        assertTrue(rows.contains("RIVERSIDE HOSPITAL"));
        assertTrue(rows.indexOf("NORTHFIELD UNIVERSITY") < rows.indexOf("RIVERSIDE HOSPITAL"));

        Toolbar toolbar = activity.findViewById(R.id.appv_toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search_apps).getActionView();
        // Submitting is off, so the list filters as the query changes; two rows mean a header plus
        // one match.
        search.setQuery("sports", false);
        await(() -> rows(activity).size() == 2);
        // The trailing distance is stripped, so the name matches whether or not a distance was
        // worked out.
        assertEquals("Northfield Sports Centre", rows(activity).get(1).replaceAll(" [0-9.]+ mi$", ""));

        search.setQuery("planetarium", false);
        TextView empty = activity.findViewById(R.id.asl_empty_text);
        // With no matches, the empty view shows a message that includes the query.
        await(() -> empty.isShown());
        assertEquals(activity.getString(R.string.search_locations_no_results_admin, "planetarium"), empty.getText().toString());
        // Clearing the search shows the whole list again.
        search.setQuery("", false);
        await(() -> rows(activity).contains("RIVERSIDE HOSPITAL"));
    }

    @Test
    public void listSlowerThanThreeSecondsKeepsLoading() {
        signInAsAda();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With the request queue stopped, the list request never completes, leaving the screen in
        // its loading state.
        Meridian.getShared().getRequestQueue().stop();
        ShowLocationsActivity activity = Robolectric.buildActivity(ShowLocationsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // After three seconds the loading dialog is still showing and the empty view stays hidden.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.findViewById(R.id.asl_empty).isShown());
    }

    @Test
    public void returningBeforeTheListLoadsLeavesNoLoadingDialog() {
        signInAsAda();
        Meridian.getShared().getRequestQueue().stop();
        ActivityController<ShowLocationsActivity> screen = Robolectric.buildActivity(ShowLocationsActivity.class).setup();
        // The screen leaves and returns while the request is still pending; restarting the queue
        // then lets the list load.
        screen.pause().stop().start().resume();
        Meridian.getShared().getRequestQueue().start();
        await(() -> rows(screen.get()).contains("HARBOUR MUSEUM"));
        // No dialog recorded during the test may still be showing once the list has loaded.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    @Test
    public void failedListShowsTheErrorAndLoadsOnReturn() {
        signInAsAda();
        Uri api = Meridian.getShared().getAPIBaseUri();
        // The unreachable base URI makes the list request fail, and the original URI is kept to
        // restore later.
        Meridian.getShared().setAPIBaseUri(Uri.parse("https://127.0.0.1:1"));
        ActivityController<ShowLocationsActivity> screen = Robolectric.buildActivity(ShowLocationsActivity.class).setup();
        TextView empty = screen.get().findViewById(R.id.asl_empty_text);
        await(empty::isShown);
        assertEquals(app.getString(R.string.wl_error_generic), empty.getText().toString());
        Meridian.getShared().setAPIBaseUri(api);
        // With the URI restored, returning to the screen loads the list again instead of keeping
        // the error.
        screen.pause().stop().start().resume();
        await(() -> rows(screen.get()).contains("HARBOUR MUSEUM"));
    }

    @Test
    public void refusedSsoTokenIsRefreshedOnce() throws Exception {
        String base = server.getBaseUrl();
        String clientId = "appviewer-example-org";
        Uri redirect = Uri.parse("com.valrorio.appviewer://redirect_oauth");
        AuthorizationServiceConfiguration config = new AuthorizationServiceConfiguration(
                Uri.parse(base + "/sso/authorize"), Uri.parse(base + "/sso/token"));
        AuthorizationRequest request = new AuthorizationRequest.Builder(config, clientId, ResponseTypeValues.CODE, redirect)
                .setLoginHint("grace@example.org").build();
        // Redirects are not followed, so the authorization code can be read from the Location
        // header of the test server's reply.
        HttpURLConnection authorize = (HttpURLConnection) new URL(request.toUri().toString()).openConnection();
        authorize.setInstanceFollowRedirects(false);
        AuthorizationResponse authorization = new AuthorizationResponse.Builder(request)
                .fromUri(Uri.parse(authorize.getHeaderField("Location"))).build();
        AtomicReference<TokenResponse> tokens = new AtomicReference<>();
        new AuthorizationService(app).performTokenRequest(authorization.createTokenExchangeRequest(), (response, e) -> tokens.set(response));
        await(() -> tokens.get() != null);
        // The stored AuthState holds valid tokens, while the session and headers carry a stale
        // access token that the server refuses.
        WhitelabelPrefsManager.getSharedInstance().setAuthState(new AuthState(authorization, tokens.get(), null));
        MeridianApplication.setUserSession(new MeridianUserSession("SSO", "stale-access-token", "grace@example.org"));
        SsoHelper.setAuthHeaders("stale-access-token", "grace@example.org", "example.org");

        ShowLocationsActivity activity = launch();
        await(() -> rows(activity).contains("HARBOUR MUSEUM"));
        // After the refusal, the screen refreshes once through the stored AuthState and sends its
        // current access token as a Bearer header.
        assertEquals("Bearer " + WhitelabelPrefsManager.getSharedInstance().getAuthState().getAccessToken(),
                Meridian.getShared().getCustomHttpHeaders().get("Authorization"));
    }

    @Test
    public void refusedTokenWithoutRefreshSignsOut() {
        signInAsAda();
        // An editor token with no refresh path behind it makes the list request fail, which signs
        // the user out.
        Meridian.getShared().setEditorToken("no-longer-valid");
        ShowLocationsActivity activity = launch();
        // The screen finishes, clears the session and starts StartupActivity.
        await(activity::isFinishing);
        assertNull(MeridianApplication.getUserSession());
        assertEquals(StartupActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void drawerLogoutReturnsToSignIn() {
        signInAsAda();
        ShowLocationsActivity activity = launch();
        await(() -> MeridianApplication.getSavedLocations() != null);
        android.view.ViewGroup drawer = activity.findViewById(R.id.asl_drawer_items_list);
        // Logout is expected as the drawer's first item.
        assertEquals(activity.getString(R.string.logout), ((TextView) drawer.getChildAt(0).findViewById(R.id.menu_text)).getText().toString());
        drawer.getChildAt(0).performClick();

        // The click takes effect at once: the screen finishes and the session, editor token and
        // saved locations are cleared before StartupActivity starts.
        assertTrue(activity.isFinishing());
        assertNull(MeridianApplication.getUserSession());
        assertNull(Meridian.getShared().getEditorToken());
        assertNull(MeridianApplication.getSavedLocations());
        assertEquals(StartupActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
