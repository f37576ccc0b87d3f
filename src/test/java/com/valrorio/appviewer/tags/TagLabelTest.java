/*
 * Follows the Tags tile on the map sheet to the tag-label list and into one label's tags. The main
 * screen opens with maps only, and the tags SKU is added before the map opens. The test taps rows
 * by their visible text through TagSheetTest.tap, which climbs to the clickable view. It waits on
 * every sheet change, because the content of each sheet arrives after a delay.
 */
package com.valrorio.appviewer.tags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.R;
import com.valrorio.meridian.maps.MapSheetFragment;
import com.valrorio.meridian.maps.mapSheet.SearchBottomSheet;
import com.valrorio.meridian.maps.mapSheet.TagLabelBottomSheet;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** J26: the Tags tile lists the location's tag labels; picking one lists its tags. */
@RunWith(RobolectricTestRunner.class)
public class TagLabelTest extends TagsTestBase {

    @Test
    public void labelListShowsLabelsAndPickingOneListsItsTags() {
        openMain(APP_ID, Meridian.SKU_MAPS);
        // Added after openMain but before openMap, so the map sheet is built knowing tags are
        // bought.
        Meridian.getShared().setSkus(Arrays.asList(Meridian.SKU_MAPS, Meridian.SKU_TAGS));
        MapSheetFragment mapSheet = openMap();
        TagSheetTest.tap(text(sheet(mapSheet).requireView(), "Tags"));

        // Waits for both the sheet's class and a row's text, because the sheet can change before
        // its list is filled.
        await(() -> sheet(mapSheet) instanceof TagLabelBottomSheet && text(sheet(mapSheet).requireView(), "Wheelchairs") != null);
        RecyclerView labels = sheet(mapSheet).requireView().findViewById(R.id.ftl_list);
        // The labels in the order the list shows them.
        assertEquals(Arrays.asList("Wheelchairs", "Infusion pumps", "Mobile equipment"), texts(labels));

        TagSheetTest.tap(text(labels, "Wheelchairs"));
        await(() -> sheet(mapSheet) instanceof SearchBottomSheet && text(sheet(mapSheet).requireView(), "Wheelchair 7") != null);
        // Only the picked label's tags are listed: the infusion pump, which lacks the Wheelchairs
        // label, stays out.
        assertNull(text(sheet(mapSheet).requireView(), "Infusion pump 13"));

        // A label found in search (it has no map) lists its tags in the same sheet.
        search(mapSheet, "Mobile");
        TagSheetTest.tap(text(sheet(mapSheet).requireView(), "Mobile equipment"));
        // The tags appear in the same sheet without a map being opened for the label.
        await(() -> text(sheet(mapSheet).requireView(), "Infusion pump 13") != null);
    }
}
