/*
 * Opens a tag's details sheet from map search and checks what it shows. The main test searches for
 * a wheelchair tag and opens its sheet. It checks the title, labels, external id, image and
 * last-heard text. It then waits for at least one UpdateTagLocationEvent through EventBus, places
 * a position fix and asks for directions until the map view holds a route with steps. The second
 * test opens, from search, a tag that has never been heard. tap is shared with TagLabelTest for
 * rows whose click listener sits on a parent view.
 */
package com.valrorio.appviewer.tags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.R;
import com.valrorio.meridian.maps.MapSheetFragment;
import com.valrorio.meridian.maps.mapSheet.TagBottomSheet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** J25: a tag found in search shows its details from the server, hears its moves, and leads there. */
@RunWith(RobolectricTestRunner.class)
public class TagSheetTest extends TagsTestBase {

    /**
     * Atomic so the count onUpdate writes is seen by the await loop whatever thread EventBus
     * delivers on.
     */
    private final AtomicInteger updates = new AtomicInteger();

    @Subscribe
    public void onUpdate(TagBottomSheet.UpdateTagLocationEvent event) {
        updates.incrementAndGet();
    }

    /** The row's clickable view: the TextView or the nearest clickable view holding it. */
    static void tap(TextView text) {
        View view = text;
        // Climbs parents until one has a click listener; if none does, the climb ends in an
        // exception rather than a tap.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    @Test
    public void tagSheetShowsTheTagAndLeadsToIt() {
        openMain(APP_ID, Meridian.SKU_MAPS);
        // Directions to the tag start at the device's position: the blue dot is bought too.
        Meridian.getShared().setSkus(Arrays.asList(Meridian.SKU_MAPS, Meridian.SKU_TAGS, Meridian.SKU_BLUE_DOT));
        Meridian.getShared().setShowTags(true);
        MapSheetFragment mapSheet = openMap();
        // Registered after the map opens and before the search, so only updates for sheets opened
        // from here on are counted.
        EventBus.getDefault().register(this);
        ((SearchView) sheet(mapSheet).requireView().findViewById(R.id.mr_searchview)).setQuery("Wheelchair", false);
        // Runs the main-looper tasks due within the next 700 ms, so work the query posted with a
        // delay can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        await(() -> text(sheet(mapSheet).requireView(), "Wheelchair 7") != null);
        tap(text(sheet(mapSheet).requireView(), "Wheelchair 7"));

        await(() -> sheet(mapSheet) instanceof TagBottomSheet && text(sheet(mapSheet).requireView(), "WC-007") != null);
        View tag = sheet(mapSheet).requireView();
        List<String> texts = texts(tag);
        assertEquals("Wheelchair 7", texts.get(0));
        assertTrue(texts.containsAll(Arrays.asList("Labels", "Wheelchairs", "Mobile equipment", "External ID", "WC-007")));
        assertTrue(tag.findViewById(R.id.fts_image).isShown());
        // The last-heard text depends on how long ago the tag was heard, so both relative forms
        // are accepted.
        String lastHeard = ((TextView) tag.findViewById(R.id.fts_last_heard_value)).getText().toString();
        assertTrue(lastHeard.endsWith("ago") || lastHeard.equals("Just now"));

        // The tag moves: the map host hands its update to the open sheet.
        await(() -> updates.get() > 0);

        // fixAt gives the device a position, which directions start from.
        fixAt(100, 100);
        tag.findViewById(R.id.fts_directions_button).performClick();
        // The route is computed after a delay, so the test waits until the map view holds one.
        await(() -> mapSheet.getMapView().getRoute() != null);
        assertNotNull(mapSheet.getMapView().getRoute());
        assertFalse(mapSheet.getMapView().getRoute().getSteps().isEmpty());
    }

    @Test
    public void tagNeverHeardOpensItsSheetFromSearch() {
        openMain(APP_ID, Meridian.SKU_MAPS);
        Meridian.getShared().setSkus(Arrays.asList(Meridian.SKU_MAPS, Meridian.SKU_TAGS));
        MapSheetFragment mapSheet = openMap();
        search(mapSheet, "Bed");
        tap(text(sheet(mapSheet).requireView(), "Bed 21"));
        // A tag with no last-heard time still opens its sheet, titled with its name.
        await(() -> sheet(mapSheet) instanceof TagBottomSheet && text(sheet(mapSheet).requireView(), "Bed 21") != null);
    }
}
