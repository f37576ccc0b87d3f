/*
 * Picks a placemark on the map tab and waits for its sheet's list to fill from the server. It then
 * checks the details layout and the order of the contact, page, link and event rows. Finally it
 * taps the call row, going through the runtime-permission round trip, and taps a link row,
 * checking the intents each one starts. Rows are compared as visible TextView texts joined by " |
 * ", as MapTestBase.rows builds them.
 */
package com.valrorio.appviewer.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.valrorio.appviewer.activities.PlacemarkSheetFragment;
import com.valrorio.appviewer.databinding.FragmentPlacemarkSheetBinding;
import com.valrorio.meridian.maps.MapSheetFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** J23: a placemark picked on the map shows its details, pages and upcoming events from the server; its number can be called, its links opened. */
@RunWith(RobolectricTestRunner.class)
public class PlacemarkSheetTest extends MapTestBase {

    @Test
    public void pickedPlacemarkShowsItsDetails() {
        MapSheetFragment mapSheet = openMapTab();
        ArrayList<View> found = new ArrayList<>();
        // The placemark's label is found by its text in the map view, and the first match is
        // clicked to select it. If the label is not on screen, get(0) throws.
        mapSheet.getMapView().findViewsWithText(found, "Harbour Café", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        FragmentPlacemarkSheetBinding binding = FragmentPlacemarkSheetBinding.bind(sheet(mapSheet).requireView());
        // The test waits for exactly seven rows because the list grows while answers arrive.
        // Reading it earlier would see fewer rows and shift every index checked below.
        await(() -> rows(binding.list).size() == 7);

        assertTrue(sheet(mapSheet) instanceof PlacemarkSheetFragment);
        assertEquals("Harbour Café", binding.title.getText().toString());
        assertEquals(View.VISIBLE, binding.thumbnailContainer.getVisibility());
        assertEquals(View.GONE, binding.fullPageContainer.getVisibility());
        assertEquals(View.VISIBLE, binding.descriptionView.getVisibility());
        List<String> rows = rows(binding.list);
        assertEquals("Send email | cafe@harbour.example", rows.get(0));
        assertEquals("Call | +44 20 7946 0101", rows.get(1));
        assertEquals("Visit website | https://harbour.example/cafe", rows.get(2));
        // The page link takes its page's title; the past brunch is left out.
        assertEquals("Café menu", rows.get(3));
        assertEquals("Opening hours | https://harbour.example/cafe/hours", rows.get(4));
        // For the event rows only the title is fixed, so each row is checked by its prefix and the
        // rest of the row text is not compared.
        assertTrue(rows.get(5), rows.get(5).startsWith("Jazz on the Quay | "));
        assertTrue(rows.get(6), rows.get(6).startsWith("Harbour Day | "));

        // A call asks for the permission first; the main screen hands the answer on and the number is dialled.
        binding.list.getChildAt(1).performClick();
        // The click only asks the main screen for CALL_PHONE. No call intent has been started yet
        // at this point.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(mainScreen.get()).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // Robolectric records the permission request but never answers it, so the result is
        // delivered by hand with request code 202 after the shadow grant.
        mainScreen.get().onRequestPermissionsResult(202, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The call intent comes out of the shadow's queue of started activities. The number keeps
        // its spaces in the tel: URI.
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+44 20 7946 0101", call.getDataString());

        // A link row with a full URL opens it in the browser, as the website row does.
        binding.list.getChildAt(4).performClick();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://harbour.example/cafe/hours", page.getDataString());
    }
}
