/*
 * Static helpers that colour an activity's status bar, a view's background, an image view's
 * content or a standalone drawable. Every alias forwards to setBackgroundTint, setTint or
 * tintDrawable, so a change in behaviour belongs in those three.
 */
package com.valrorio.appviewer.utils.views;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;

/**
 * Colouring helpers. The files call the same jobs under several names: a view's background tint
 * (setBackgroundTint, tintBackground, applyTint, applyColor), an image's tint (setTint, tint) and a
 * drawable's tint (tintDrawable, setIndeterminateColor).
 */
public final class ViewUtils {

    private ViewUtils() {}

    public static void setStatusBarColor(Activity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
    }

    public static void setBackgroundTint(View view, int color) {
        // A single-colour list, so pressed, focused and every other state get the same colour.
        ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(color));
    }

    public static void tintBackground(View view, int color) {
        setBackgroundTint(view, color);
    }

    public static void applyTint(View view, int color) {
        setBackgroundTint(view, color);
    }

    public static void setTint(ImageView view, int color) {
        // SRC_IN keeps the image's alpha and replaces the colour of every visible pixel, so an
        // icon becomes a solid shape in that colour.
        view.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public static void tint(ImageView view, int color) {
        setTint(view, color);
    }

    /** Colours the view behind its image (the image itself keeps its colours). */
    public static void applyColor(ImageView view, int color) {
        setBackgroundTint(view, color);
    }

    public static Drawable tintDrawable(Drawable drawable, int color) {
        // A null drawable passes through as null.
        if (drawable == null) {
            return null;
        }
        // mutate gives this drawable its own state, so other drawables loaded from the same
        // resource are not tinted too; wrap lets DrawableCompat apply the tint.
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(wrapped, color);
        return wrapped;
    }

    public static void setIndeterminateColor(Drawable drawable, int color) {
        tintDrawable(drawable, color);
    }
}
