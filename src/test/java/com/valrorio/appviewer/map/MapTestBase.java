/*
 * Shared setup and helpers for Robolectric tests of the map tab. Before each test a user is signed
 * in and both location permissions are granted. A test then opens the main screen with the maps
 * SKU, gets the map sheet once its placemarks have loaded, and either drives the bottom sheet's
 * search or feeds it a simulated GPS fix. Every helper drains the main looper before it reads
 * views, because fragment transactions, the debounced search and location callbacks only run when
 * queued main-thread work is run. Row texts come from a forced fixed-size layout of the
 * RecyclerView, with each row's visible TextViews read depth-first.
 */
package com.valrorio.appviewer.map;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.valrorio.appviewer.AppTest;
import com.valrorio.appviewer.events.LinkEventPoster;
import com.valrorio.appviewer.models.Link;
import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.R;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.maps.MapSheetFragment;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the map tab's tests (and the tag tests): ada signs in with the device's location allowed;
 * a test opens the Harbour Museum Main Hall's main screen, whose first tab is the map.
 */
public abstract class MapTestBase extends AppTest {

    /**
     * APP_ID is the location key that openMapTab opens. GROUND_FLOOR pairs a map id with that same
     * location, so tests can name that floor.
     */
    protected static final String APP_ID = "4100000000000001";
    protected static final EditorKey GROUND_FLOOR = EditorKey.forMap("5200000000000011", APP_ID);

    protected final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() {
        signInAsAda();
        // The permissions are granted before any test opens the map, so location updates can start
        // without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Opens the location's main screen (its map tab needs the maps SKU) and returns its map sheet. */
    protected MapSheetFragment openMapTab() {
        openMain(APP_ID, Meridian.SKU_MAPS);
        return mapSheet();
    }

    /** The map sheet of the map tab the main screen shows, once its map is shown. */
    protected MapSheetFragment mapSheet() {
        // The looper is idled first so the tab's fragment transaction has committed. Otherwise the
        // container or its child list may still be empty, and get(0) would throw.
        shadowOf(Looper.getMainLooper()).idle();
        // The map tab's fragment in the activity container holds the map sheet as its first child
        // fragment. The cast fails if some other child fragment comes first.
        MapSheetFragment mapSheet = (MapSheetFragment) mainScreen.get().getSupportFragmentManager()
                .findFragmentById(com.valrorio.appviewer.R.id.container).getChildFragmentManager().getFragments().get(0);
        // Returns only once the map view exists and holds placemarks, so callers can look up
        // placemark views by their text straight away.
        await(() -> mapSheet.getMapView() != null && !mapSheet.getMapView().getPlacemarks().isEmpty());
        return mapSheet;
    }

    /** Opens the default map anew, as the main screen's map link does (with the SKUs granted since). */
    protected MapSheetFragment openMap() {
        // Posting a maps link event takes the same path as the main screen's map link. mapSheet()
        // then waits for the new sheet's placemarks.
        LinkEventPoster.create(Link.forMaps(app.getString(com.valrorio.appviewer.R.string.maps))).post();
        return mapSheet();
    }

    /** The sheet now in the map screen's bottom sheet. */
    protected static Fragment sheet(MapSheetFragment mapSheet) {
        // The sheet is looked up in the map sheet's child fragments on every call, so it always
        // gives whichever sheet (search or placemark) was swapped in last.
        return mapSheet.getChildFragmentManager().findFragmentById(R.id.mr_bottom_sheet);
    }

    /** Types the query and waits out the sheet's 700 ms pause and the search. */
    protected static List<String> search(MapSheetFragment mapSheet, String query) {
        View view = sheet(mapSheet).requireView();
        ((SearchView) view.findViewById(R.id.mr_searchview)).setQuery(query, false);
        // Moves the looper clock forward 700 ms so the sheet's delayed search fires. Without this
        // step the query would never be sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        // A hidden progress view means the server has answered, so the rows read next are the
        // results and not the list from before.
        await(() -> view.findViewById(R.id.fs_progress).getVisibility() == View.GONE);
        return rows(view.findViewById(R.id.fs_list));
    }

    /** A fix on the Ground floor at the point (x, y) in map units (its corner 51.5060, -0.0760; 0.1 m a unit). */
    protected void fixAt(float x, float y) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // Map y grows southward, so latitude goes down. Each unit is 0.1 m, and metres divided by
        // the earth radius of 6371000 m gives radians. For example, y = 10 is 1 m, which is
        // 1.57e-7 rad, or about 0.000009 degrees south of the corner.
        fix.setLatitude(51.5060 - Math.toDegrees(y * 0.1 / 6371000));
        // Longitude is also scaled by cos(latitude), about 0.6225 at 51.506 degrees. So x = 10 (1
        // m) moves the fix about 0.0000145 degrees east.
        fix.setLongitude(-0.0760 + Math.toDegrees(x * 0.1 / (6371000 * Math.cos(Math.toRadians(51.5060)))));
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled before the fix is simulated, so the shadow hands the fix to
        // the listeners registered for GPS. The idle then runs the callbacks it queued.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the view shows the text (in one of its TextViews). */
    static boolean shows(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // The FIND_VIEWS_WITH_TEXT match is a case-insensitive substring match. This means a part
        // of a longer label also counts as shown.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    /** The texts of the list's rows (each row's TextViews, joined by " | "). */
    static List<String> rows(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        // In a test no window runs a layout pass, and the RecyclerView only creates child views
        // for rows that have been laid out. It is therefore measured and laid out at 1000 by 4000
        // px. Rows below 4000 px never become children and are not returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder texts = new StringBuilder();
            collect(list.getChildAt(i), texts);
            rows.add(texts.toString());
        }
        return rows;
    }

    /**
     * Walks the tree depth-first. A visible TextView with non-empty text is taken whole and is not
     * searched further. Visibility is checked only on each TextView, not on the groups that
     * contain it.
     */
    private static void collect(View view, StringBuilder texts) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            // The separator goes only between texts. For example, a row with "Call" and then a
            // number becomes "Call | " followed by the number.
            texts.append(texts.length() > 0 ? " | " : "").append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
