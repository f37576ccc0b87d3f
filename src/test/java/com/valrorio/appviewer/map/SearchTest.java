/*
 * Search tests on the map tab. Each one opens the tab, types a query through MapTestBase.search
 * and checks the result rows the stub server returns. The tests cover: a "Show N on <floor>" type
 * row ahead of the placemark rows; a tapped placemark that opens its sheet and is saved as recent
 * in the library's preferences file; a fix that adds distances; and the "no results" text for an
 * unknown word.
 */
package com.valrorio.appviewer.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valrorio.appviewer.activities.PlacemarkSheetFragment;
import com.valrorio.meridian.R;
import com.valrorio.meridian.internal.util.UnitLocale;
import com.valrorio.meridian.maps.MapSheetFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J21: the search sheet shows the server's matches, the nearest ones first with a fix, recents and "no results". */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends MapTestBase {

    @Test
    public void typedQueryShowsTheServersMatchesAndATappedOneBecomesRecent() {
        MapSheetFragment mapSheet = openMapTab();
        List<String> rows = search(mapSheet, "caf");

        assertEquals("Cafe | Show 1 on Main Hall - Ground floor", rows.get(0));
        assertEquals("Harbour Café | Main Hall - Ground floor", rows.get(1));
        assertEquals("Rooftop Café | Main Hall - First floor", rows.get(2));
        assertEquals(3, rows.size());

        RecyclerView list = sheet(mapSheet).requireView().findViewById(R.id.fs_list);
        // Row 1 is the Harbour Café placemark row. Tapping it replaces the search sheet with the
        // placemark sheet.
        list.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sheet(mapSheet) instanceof PlacemarkSheetFragment);
        // The recents live as a single string in the library's preferences file, and an empty
        // default makes the contains check fail when nothing was saved. The test checks for the
        // ground floor map's id followed by "_1".
        String recents = app.getSharedPreferences("Meridian.PreferencesFile", Context.MODE_PRIVATE)
                .getString("Meridian.SearchBottomSheet.RecentSearch", "");
        assertTrue(recents, recents.contains("5200000000000011_1"));
    }

    @Test
    public void showOnFloorRowKeepsThatFloorsMatchesOfItsType() {
        MapSheetFragment mapSheet = openMapTab();
        search(mapSheet, "caf");

        // The café is not a facility: its type has no facility type.
        RecyclerView list = sheet(mapSheet).requireView().findViewById(R.id.fs_list);
        // Tapping the type row narrows the list to matches of that type on that floor. So the
        // First floor café drops out, and only one row is left.
        list.getChildAt(0).performClick();
        assertEquals(Arrays.asList("Harbour Café | Main Hall - Ground floor"), rows(list));
    }

    @Test
    public void freshFixPutsTheNearestPlacemarksFirstWithTheirDistance() {
        // The fix is delivered before the map tab opens, at x = 200 and y = 454.8 units, which is
        // 20 m east and 45.48 m south of the map corner.
        fixAt(200, 454.8f);
        MapSheetFragment mapSheet = openMapTab();
        // 304.8 map units of 0.1 m from the café: 30.48 m, shown in whole metres (30 m, 98 ft).
        String distance = UnitLocale.getDefault() == UnitLocale.Metric ? "30 m" : "98 ft";
        // The sheet places the fix once its own maps request is answered: search again until then.
        List<List<String>> found = new ArrayList<>();
        await(() -> {
            // The query is cleared first, so that each round types "caf" anew and runs a fresh
            // search. Each result is inserted at index 0, so found.get(0) is always the latest
            // one, both in the lambda and after it.
            search(mapSheet, "");
            found.add(0, search(mapSheet, "caf"));
            return found.get(0).size() > 1 && found.get(0).get(1).startsWith(distance);
        });
        List<String> rows = found.get(0);
        assertEquals("Cafe | Show 1 on Main Hall - Ground floor", rows.get(0));
        assertEquals(distance + " | Harbour Café | Main Hall - Ground floor", rows.get(1));
        // With the fix in place, only two rows are returned, where the search without a fix
        // returned three.
        assertEquals(2, rows.size());
    }

    @Test
    public void unknownWordShowsNoResults() {
        MapSheetFragment mapSheet = openMapTab();
        search(mapSheet, "zeppelin");

        TextView noResults = sheet(mapSheet).requireView().findViewById(R.id.fs_no_results_text);
        assertEquals(View.VISIBLE, noResults.getVisibility());
        // The message quotes the query exactly as it was typed.
        assertEquals("No results for \"zeppelin\"", noResults.getText().toString());
    }
}
