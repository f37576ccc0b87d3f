/*
 * Robolectric tests of the slideshow screen. launch() signs in, opens a location and starts
 * SlideshowActivity with a page id and CURRENT_IMAGE 1. It keeps the controller so a test can
 * pause and resume the same activity. Slides load from the server asynchronously, so the tests
 * wait on the title, which reads "n of m" with n counted from one, and read captions from the
 * pager's attached child views. A request listener counts page loads to show that resuming reloads
 * the page but keeps the chosen slide.
 */
package com.valrorio.appviewer.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.valrorio.appviewer.AppTest;
import com.valrorio.appviewer.R;
import com.valrorio.appviewer.activities.SlideshowActivity;
import com.valrorio.meridian.Meridian;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/** J18: the slideshow shows a page's slides from the server, "n of m" in the title. */
@RunWith(RobolectricTestRunner.class)
public class SlideshowActivityTest extends AppTest {

    /**
     * Held so that resumeKeepsTheSlideTheUserMovedTo can pause and resume the same activity it
     * launched.
     */
    private ActivityController<SlideshowActivity> slideshow;

    private SlideshowActivity launch(String pageId) {
        signInAsAda();
        openApp("4100000000000001");
        // CURRENT_IMAGE counts from zero, so 1 opens the second slide and the first title reads "2
        // of 3".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SlideshowActivity.class)
                .putExtra("PAGE_ID", pageId).putExtra("CURRENT_IMAGE", 1);
        slideshow = Robolectric.buildActivity(SlideshowActivity.class, intent).setup();
        return slideshow.get();
    }

    @Test
    public void showsThePageSlidesWithTheirPosition() {
        SlideshowActivity activity = launch("9200000000000001");
        await(() -> "2 of 3".contentEquals(activity.getTitle()));
        ViewPager pager = activity.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // captions() sees only the pages the pager has attached, so this checks a caption of a
        // page kept around the current slide.
        assertTrue(captions(pager).contains("The first steam crane"));

        // Moving two slides away recycles the pages left behind.
        pager.setCurrentItem(2, false);
        // The pager keeps only the current page and its neighbours attached. After jumping without
        // animation from slide 2 to slide 0, only slides 0 and 1 remain, giving exactly these two
        // captions.
        pager.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1 of 3", activity.getTitle().toString());
        assertEquals(Set.of("The harbour in 1890", "The first steam crane"), new HashSet<>(captions(pager)));
    }

    @Test
    public void resumeKeepsTheSlideTheUserMovedTo() {
        AtomicInteger loads = new AtomicInteger();
        // The listener sees every request the SDK's queue finishes. Counting only URLs containing
        // "/pages/" counts the page loads.
        Meridian.getShared().getRequestQueue().addRequestFinishedListener(request -> {
            if (request.getUrl().contains("/pages/")) {
                loads.incrementAndGet();
            }
        });
        SlideshowActivity activity = launch("9200000000000001");
        // Waiting for the first load and its title ensures that the move below is not overwritten
        // when that load's result lands.
        await(() -> loads.get() == 1 && "2 of 3".contentEquals(activity.getTitle()));
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(2, false);

        // Resuming triggers a second page load. Once it lands, the title must still read "3 of 3"
        // rather than return to the slide CURRENT_IMAGE asked for.
        slideshow.pause().resume();
        await(() -> loads.get() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3 of 3", activity.getTitle().toString());
    }

    /**
     * Reads each attached child's caption in child order, which need not match slide order, so
     * callers compare with contains or as sets.
     */
    private static List<String> captions(ViewPager pager) {
        List<String> captions = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            captions.add(((TextView) pager.getChildAt(i).findViewById(R.id.as_caption)).getText().toString());
        }
        return captions;
    }

    @Test
    public void missingPageShowsTheErrorDialog() {
        // A null page id shows the error dialog straight away; it is read right after setup, with
        // no wait.
        SlideshowActivity activity = launch(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.slideshow_error_loading_image),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
