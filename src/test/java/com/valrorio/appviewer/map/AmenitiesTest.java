/*
 * A Robolectric test that opens the map tab and posts a map link to move to another floor. It then
 * taps the "Information" facility tile in the search sheet. The test waits until the map sheet's
 * current sheet is an AmenitiesBottomSheet with a view. It then checks that sheet's title, the
 * notice that nothing was found on the floor shown, and the one result row from another floor.
 */
package com.valrorio.appviewer.map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.valrorio.appviewer.events.LinkEventPoster;
import com.valrorio.appviewer.models.Link;
import com.valrorio.meridian.R;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.maps.MapSheetFragment;
import com.valrorio.meridian.maps.mapSheet.AmenitiesBottomSheet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** J22: a facility tile's search with results opens the amenities sheet listing them. */
@RunWith(RobolectricTestRunner.class)
public class AmenitiesTest extends MapTestBase {

    @Test
    public void facilityTileOpensTheAmenitiesSheet() {
        openMapTab();
        // A map link (as a friend's or a placemark's) opens the first floor.
        LinkEventPoster.create(Link.forDirections(null, EditorKey.forMap("5200000000000012", APP_ID), null)).post();
        MapSheetFragment mapSheet = mapSheet();
        View search = sheet(mapSheet).requireView();
        rows(search.findViewById(R.id.fs_list));
        ArrayList<View> tiles = new ArrayList<>();
        // findViewsWithText matches the tile's text view, so the click goes to its parent, which
        // is the tile itself.
        search.findViewsWithText(tiles, "Information", View.FIND_VIEWS_WITH_TEXT);
        ((View) tiles.get(0).getParent()).performClick();
        await(() -> sheet(mapSheet) instanceof AmenitiesBottomSheet && sheet(mapSheet).getView() != null);
        shadowOf(Looper.getMainLooper()).idle();

        View amenities = sheet(mapSheet).requireView();
        assertEquals("Information", ((TextView) amenities.findViewById(R.id.mr_fas_title_text)).getText().toString());
        // The only information desk is on the ground floor, not on the first floor shown.
        assertEquals("No amenities found on Main Hall - First floor",
                ((TextView) amenities.findViewById(R.id.mr_fas_details_text)).getText().toString());
        // Each row joins the amenity's name and its map's name with " | ".
        assertEquals(Arrays.asList("Ticket Desk | Main Hall - Ground floor"), rows(amenities.findViewById(R.id.mr_fas_list)));
    }
}
