/*
 * Puts a SRC_IN colour filter on a view's background or an image view's content, so each shape
 * keeps its outline and takes the new colour.
 */
package com.valrorio.meridian.internal.util;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.core.graphics.ColorUtils;

/**
 * Tints views with a colour (ARGB).
 */
public class ColorUtil {

    /** Tints the view's background (its own copy of it) with the colour as it is. */
    public static void tintBackground(View view, int color) {
        tintBackground(view, color, Color.alpha(color));
    }

    /** Tints the view's background (its own copy of it) with the colour at the given alpha (0-255). */
    public static void tintBackground(View view, int color, int alpha) {
        // The view must have a background; mutate gives it its own drawable state, so other views
        // sharing the same resource keep their colour.
        Drawable background = view.getBackground().mutate();
        // setAlphaComponent swaps the colour's alpha: 0xFF2196F3 with alpha 128 gives 0x802196F3.
        background.setColorFilter(new PorterDuffColorFilter(ColorUtils.setAlphaComponent(color, alpha), PorterDuff.Mode.SRC_IN));
    }

    public static void tintImageView(ImageView imageView, int color) {
        imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
