/*
 * ViewPager that sets its height to fit the step page now shown, found by the tag "step" plus the
 * current item index. Call measureCurrentView after the page or its content changes, so that the
 * pager measures again.
 */
package com.valrorio.meridian.maps.directions;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of the step control. Unless its height is fixed, it is as tall as the page it shows
 * (the page tagged "step" + its position).
 */
public class DirectionsStepPager extends ViewPager {

    public DirectionsStepPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Measures again, to the height of the page now shown. */
    public void measureCurrentView() {
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View current = findViewWithTag("step" + getCurrentItem());
        // With no tagged page, or with an exact height from the parent, the normal ViewPager
        // measuring runs unchanged.
        if (current != null && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // Measures the page with unlimited height to learn its natural size, then fixes the
            // pager to that height; for example, a page that wants 180 px makes the pager exactly
            // 180 px.
            current.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(current.getMeasuredHeight(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
