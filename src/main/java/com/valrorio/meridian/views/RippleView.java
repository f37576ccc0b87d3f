/*
 * A frame whose foreground is a translucent black ripple. The white ColorDrawable serves only as
 * the mask, so its shape clips the ripple to the view's bounds.
 */
package com.valrorio.meridian.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A clickable row container that draws a ripple over its children while pressed.
 */
public class RippleView extends FrameLayout {

    private static final int RIPPLE_COLOR = 0x33000000;

    public RippleView(Context context) {
        this(context, null);
    }

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setForeground(new RippleDrawable(ColorStateList.valueOf(RIPPLE_COLOR), null, new ColorDrawable(Color.WHITE)));
        // Clickable, so a press reaches the pressed state that starts the ripple even with no
        // click listener set.
        setClickable(true);
    }
}
