package com.valrorio.appviewer.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.valrorio.appviewer.databinding.FragmentPlacemarkSheetBinding;
import com.valrorio.appviewer.events.LinkEventPoster;
import com.valrorio.appviewer.models.Link;
import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.R;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.internal.util.UnitLocale;
import com.valrorio.meridian.maps.MapSheetFragment;
import com.valrorio.meridian.maps.directions.DirectionsDestination;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J24: "directions" to a placemark shows the route's steps with distances; next and previous move between them. */
@RunWith(RobolectricTestRunner.class)
public class DirectionsTest extends MapTestBase {

    private final List<Link> opened = new ArrayList<>();

    @Subscribe
    public void onOpenLinkEvent(LinkEventPoster event) {
        opened.add(event.getLink());
    }

    @Test
    public void directionsShowTheRouteSteps() {
        EventBus.getDefault().register(this);
        Meridian.getShared().setSkus(Arrays.asList(Meridian.SKU_MAPS, Meridian.SKU_BLUE_DOT));
        fixAt(200, 454.8f);
        MapSheetFragment mapSheet = openMap(GROUND_FLOOR, null);
        mapSheet.getMapView().pickPlacemark(mapSheet.getMapView().getPlacemarks().get(0));
        shadowOf(Looper.getMainLooper()).idle();
        FragmentPlacemarkSheetBinding placemark = FragmentPlacemarkSheetBinding.bind(sheet(mapSheet).requireView());
        await(() -> "Harbour Café".equals(placemark.title.getText().toString()));
        placemark.directionsButton.performClick();
        // The main screen opens the map tab again with the link's map and destination.
        DirectionsDestination destination = opened.get(0).getDestination();
        assertEquals(EditorKey.forPlacemark("5200000000000011_1", "5200000000000011", APP_ID), destination.getPlacemarkKey());
        MapSheetFragment directions = openMap(opened.get(0).getMapKey(), destination);
        View control = directions.requireView().findViewById(R.id.mr_directions_control);
        await(() -> control.getVisibility() == View.VISIBLE);

        // 304.8 map units of 0.1 m from the café: 30.48 m, 100 ft.
        String distance = UnitLocale.getDefault() == UnitLocale.Metric ? "30 meters" : "100 feet";
        assertTrue(shows(control, "Walk straight to Harbour Café"));
        assertTrue(shows(control, distance));
        ViewPager pager = control.findViewById(R.id.mr_view_pager);
        control.findViewById(R.id.mr_next_step).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(shows(control, "Arrive at Your Destination"));
        control.findViewById(R.id.mr_previous_step).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pager.getCurrentItem());
    }
}
