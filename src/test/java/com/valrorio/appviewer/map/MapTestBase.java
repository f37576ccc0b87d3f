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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.valrorio.appviewer.AppTest;
import com.valrorio.appviewer.activities.MapFragment;
import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.R;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.maps.MapSheetFragment;
import com.valrorio.meridian.maps.directions.DirectionsDestination;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base of the map tab's tests: ada signs in, opens the Harbour Museum Main Hall through the app, and
 * the test buys the maps SKU. The map tab (MapFragment) is hosted as the main screen hosts it.
 */
public abstract class MapTestBase extends AppTest {

    static final String APP_ID = "4100000000000001";
    static final EditorKey GROUND_FLOOR = EditorKey.forMap("5200000000000011", APP_ID);

    final Application app = RuntimeEnvironment.getApplication();
    AppCompatActivity activity;

    @Before
    public void openLocation() {
        signInAsAda();
        openApp(APP_ID);
        Meridian.getShared().setSkus(Arrays.asList(Meridian.SKU_MAPS));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Shows the map tab for the map (and destination) and waits until the map is rendered. */
    MapSheetFragment openMap(EditorKey mapKey, DirectionsDestination destination) {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, MapFragment.newInstance(mapKey, destination)).commitNow();
        MapSheetFragment mapSheet = (MapSheetFragment) activity.getSupportFragmentManager()
                .findFragmentById(android.R.id.content).getChildFragmentManager().getFragments().get(0);
        await(() -> mapSheet.getMapView() != null && !mapSheet.getMapView().getPlacemarks().isEmpty());
        return mapSheet;
    }

    /** The sheet now in the map screen's bottom sheet. */
    static Fragment sheet(MapSheetFragment mapSheet) {
        return mapSheet.getChildFragmentManager().findFragmentById(R.id.mr_bottom_sheet);
    }

    /** A fix on the Ground floor at the point (x, y) in map units (its corner 51.5060, -0.0760; 0.1 m a unit). */
    void fixAt(float x, float y) {
        double latitude = 51.5060 - Math.toDegrees(y * 0.1 / 6371000);
        double longitude = -0.0760 + Math.toDegrees(x * 0.1 / (6371000 * Math.cos(Math.toRadians(51.5060))));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the view shows the text (in one of its TextViews). */
    static boolean shows(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    /** The texts of the list's rows (each row's TextViews, joined by " | "). */
    static List<String> rows(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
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

    private static void collect(View view, StringBuilder texts) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            texts.append(texts.length() > 0 ? " | " : "").append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
