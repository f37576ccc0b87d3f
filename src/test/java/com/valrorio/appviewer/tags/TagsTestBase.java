/*
 * Helpers for the tag tests: one tracking stub started on the HTTP stub server from MapTestBase, a
 * marker lookup by name, and TextView lookups. The TextView lookups first run pending main-looper
 * work and lay the tree out at 1000 by 4000 px, so the search sees the tree as that work left it.
 */
package com.valrorio.appviewer.tags;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrorio.appviewer.map.MapTestBase;
import com.valrorio.meridian.maps.MapSheetFragment;
import com.valrorio.meridian.maps.Marker;
import com.valrorio.stub.TrackingStubServer;

import org.junit.BeforeClass;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the tag tests: the map tests' set-up, with the tracking stub running beside the HTTP
 * stub; a test grants the SKUs it names once the main screen has resumed, then opens the map.
 */
public abstract class TagsTestBase extends MapTestBase {

    /**
     * Static and null-checked in startTracking, so later test classes reuse the first stub instead
     * of starting another.
     */
    private static TrackingStubServer tracking;

    @BeforeClass
    public static void startTracking() throws Exception {
        if (tracking == null) {
            // Built on the inherited server; JUnit 4 runs a superclass's @BeforeClass methods
            // before this one.
            tracking = new TrackingStubServer(server);
            tracking.start();
        }
    }

    /** The map's marker of that name, or null. */
    static Marker marker(MapSheetFragment mapSheet, String name) {
        // With two markers of one name, the first in getMarkers() order is returned.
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
        // findViewsWithText matches any text containing the search, ignoring case, so the loop
        // keeps only an exact match that is shown, the first one found.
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
        // Called only to run pending work and lay the tree out; its result is dropped.
        text(root, "");
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A TextView ends its branch. A hidden ViewGroup is still walked, but none of its children
        // pass isShown().
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
