/*
 * Checks that tags from the tracking stub reach the map as markers: a test opens the main screen,
 * then sets the SKUs and turns tag display on, and only then opens the map. Tags arrive over the
 * stream after that, so each marker check polls through await until a tag appears, moves or is
 * gone.
 */
package com.valrorio.appviewer.tags;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.maps.MapSheetFragment;
import com.valrorio.meridian.maps.Marker;
import com.valrorio.meridian.maps.mapSheet.ImageTagMarker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** J27: the map shows its tags live from the tracking service, as they move and leave the floor. */
@RunWith(RobolectricTestRunner.class)
public class TagStreamTest extends TagsTestBase {

    @Test
    public void mapShowsLiveTags() {
        openMain(APP_ID, Meridian.SKU_MAPS);
        Meridian.getShared().setSkus(Arrays.asList(Meridian.SKU_MAPS, Meridian.SKU_TAGS));
        Meridian.getShared().setShowTags(true);
        MapSheetFragment mapSheet = openMap();

        await(() -> marker(mapSheet, "Reference tag") != null && marker(mapSheet, "Wheelchair 7") != null);
        assertTrue(marker(mapSheet, "Wheelchair 7") instanceof ImageTagMarker);
        // Until its picture is loaded, the marker shows the tag icon.
        assertNotNull(marker(mapSheet, "Wheelchair 7").getBitmap());
        assertNull(marker(mapSheet, "Bed 21"));
        Marker wheelchair = marker(mapSheet, "Wheelchair 7");
        // Passes only once an update has replaced the marker with a new object at another x;
        // moving the kept marker in place would never satisfy it.
        await(() -> marker(mapSheet, "Wheelchair 7") != wheelchair
                && marker(mapSheet, "Wheelchair 7").getX() != wheelchair.getX());
        // The pump walks the Ground floor, then to the First floor and out of range: its marker goes.
        await(() -> marker(mapSheet, "Infusion pump 13") != null);
        await(() -> marker(mapSheet, "Infusion pump 13") == null);
    }

    @Test
    public void withoutTheTagsSkuNoTagsShow() throws Exception {
        openMain(APP_ID, Meridian.SKU_MAPS);
        Meridian.getShared().setSkus(Arrays.asList(Meridian.SKU_MAPS));
        Meridian.getShared().setShowTags(true);
        MapSheetFragment mapSheet = openMap();
        // The 1.5 s sleep gives tag updates time to arrive, so the empty list below is not just a
        // list read too early.
        Thread.sleep(1500);
        await(() -> true);
        assertTrue(mapSheet.getMapView().getMarkers().isEmpty());
    }
}
