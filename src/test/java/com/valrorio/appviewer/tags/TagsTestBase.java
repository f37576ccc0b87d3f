package com.valrorio.appviewer.tags;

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

import com.valrorio.appviewer.AppTest;
import com.valrorio.appviewer.activities.MapFragment;
import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.R;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.maps.MapSheetFragment;
import com.valrorio.meridian.maps.Marker;
import com.valrorio.stub.TrackingStubServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Base of the tag tests: the tracking stub runs beside the HTTP stub; ada signs in and opens the
 * Harbour Museum Main Hall through the app, and the test buys what it names. The map tab is hosted
 * as the main screen hosts it.
 */
public abstract class TagsTestBase extends AppTest {

    static final EditorKey GROUND_FLOOR = EditorKey.forMap("5200000000000011", "4100000000000001");

    private static TrackingStubServer tracking;
    final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<AppCompatActivity> controller;

    @BeforeClass
    public static void startTracking() throws Exception {
        if (tracking == null) {
            tracking = new TrackingStubServer(server);
            tracking.start();
        }
    }

    /** Closes the map tab, which ends its tag stream. */
    @After
    public void closeMap() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Signs ada in, opens the location and buys the SKUs. */
    void openLocation(Collection<String> skus) {
        signInAsAda();
        openApp(GROUND_FLOOR.getParent().getId());
        Meridian.getShared().setSkus(skus);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** The map tab on the Ground floor, once its map is shown. */
    MapSheetFragment openMap() {
        controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        AppCompatActivity activity = controller.get();
        activity.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, MapFragment.newInstance(GROUND_FLOOR, null)).commitNow();
        MapSheetFragment mapSheet = (MapSheetFragment) activity.getSupportFragmentManager()
                .findFragmentById(android.R.id.content).getChildFragmentManager().getFragments().get(0);
        await(() -> mapSheet.getMapView() != null && !mapSheet.getMapView().getPlacemarks().isEmpty());
        return mapSheet;
    }

    static Fragment sheet(MapSheetFragment mapSheet) {
        return mapSheet.getChildFragmentManager().findFragmentById(R.id.mr_bottom_sheet);
    }

    /** The map's marker of that name, or null. */
    static Marker marker(MapSheetFragment mapSheet, String name) {
        for (Marker marker : mapSheet.getMapView().getMarkers()) {
            if (name.equals(marker.getName())) {
                return marker;
            }
        }
        return null;
    }

    /** The visible TextView showing exactly that text under the view, or null. */
    static TextView text(View root, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        root.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1000, 4000);
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view.isShown() && ((TextView) view).getText().toString().equals(text)) {
                return (TextView) view;
            }
        }
        return null;
    }

    /** The texts of the visible TextViews under the view. */
    static List<String> texts(View root) {
        text(root, "");
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** A GPS fix on the Ground floor at the point (x, y) in map units (as the map tests place it). */
    void fixAt(float x, float y) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.5060 - Math.toDegrees(y * 0.1 / 6371000));
        fix.setLongitude(-0.0760 + Math.toDegrees(x * 0.1 / (6371000 * Math.cos(Math.toRadians(51.5060)))));
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
