/*
 * Returns the typeface the map library uses for semi-bold text, created by family name with
 * Typeface.create.
 */
package com.valrorio.meridian.internal.util;

import android.content.Context;
import android.graphics.Typeface;

/** The typefaces of the map library's texts. */
public class FontUtil {

    /** The semi-bold face of the system's sans-serif family (its medium weight). */
    public static Typeface getSemiBoldFont(Context context) {
        return Typeface.create("sans-serif-medium", Typeface.NORMAL);
    }
}
