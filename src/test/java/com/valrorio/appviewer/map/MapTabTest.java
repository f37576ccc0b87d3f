/*
 * A Robolectric test that registers itself on the default EventBus and opens the map tab. It
 * checks that the map view shows the ground-floor map with its eight placemarks and the search
 * sheet. It also checks that exactly one map-change event was posted for that map. It then
 * installs a dynamic-proxy listener on the map sheet and feeds in a position with fixAt. With no
 * blue-dot SKU granted, no location update may reach that listener.
 */
package com.valrorio.appviewer.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valrorio.appviewer.events.ChangeMapEvent;
import com.valrorio.meridian.maps.MapSheetFragment;
import com.valrorio.meridian.maps.MapView;
import com.valrorio.meridian.maps.mapSheet.SearchBottomSheet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** J20: the map tab shows the location's default map with its placemarks and the search sheet (no blue dot unbought). */
@RunWith(RobolectricTestRunner.class)
public class MapTabTest extends MapTestBase {

    /**
     * Filled by onChangeMapEvent while the test is registered, with one entry for each map the
     * screen changed to.
     */
    private final List<ChangeMapEvent> renderedMaps = new ArrayList<>();

    @Subscribe
    public void onChangeMapEvent(ChangeMapEvent event) {
        renderedMaps.add(event);
    }

    @Test
    public void mapTabShowsTheDefaultMap() {
        EventBus.getDefault().register(this);
        MapSheetFragment mapSheet = openMapTab();

        assertEquals(GROUND_FLOOR, mapSheet.getMapView().getMapKey());
        assertTrue(shows(mapSheet.getMapView(), "Main Hall - Ground floor"));
        assertTrue(shows(mapSheet.getMapView(), "Harbour Café"));
        assertEquals(8, mapSheet.getMapView().getPlacemarks().size());
        assertTrue(sheet(mapSheet) instanceof SearchBottomSheet);
        // A single event means the default map was loaded once and not reloaded.
        assertEquals(1, renderedMaps.size());
        assertEquals(GROUND_FLOOR, renderedMaps.get(0).getMapKey());

        // Without the blue-dot feature the device's position doesn't reach the map.
        List<Object> positions = new ArrayList<>();
        // The proxy implements MapEventListener without writing every method. It records the first
        // argument of onLocationUpdated and returns null for every call.
        mapSheet.setMapEventListener((MapView.MapEventListener) Proxy.newProxyInstance(MapView.class.getClassLoader(),
                new Class<?>[]{MapView.MapEventListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onLocationUpdated")) {
                        positions.add(args[0]);
                    }
                    return null;
                }));
        fixAt(200, 454.8f);
        // The listener is in place before the fix arrives, so an empty list means no position
        // update was delivered.
        assertTrue(positions.isEmpty());
    }
}
