/*
 * A ShapeDrawable whose paint draws only the outline of a rounded rectangle, in one colour and at
 * the given width.
 */
package com.valrorio.meridian.internal.util;

import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

/**
 * A rounded rectangle outlined in one colour (the tag sheet's label chips): the corner radius and
 * the outline's width in pixels.
 */
public class TintedRectShapeDrawable extends ShapeDrawable {

    public TintedRectShapeDrawable(int color, float cornerRadius, float strokeWidth) {
        // The eight values give each of the four corners an x and a y radius, all equal here; with
        // no inset and no inner radii the shape has no inner cutout.
        super(new RoundRectShape(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius,
                cornerRadius, cornerRadius, cornerRadius, cornerRadius}, null, null));
        getPaint().setColor(color);
        getPaint().setStyle(Paint.Style.STROKE);
        getPaint().setStrokeWidth(strokeWidth);
    }
}
