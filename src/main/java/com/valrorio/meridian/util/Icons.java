/*
 * Maps facility and placemark type names to the glyph drawables drawn inside their coloured
 * circles. A name from data goes through Type.fromString, which falls back to GENERIC. The chosen
 * constant then builds an inset drawable from its resource id. Several types share one glyph, such
 * as all the restroom variants.
 */
package com.valrorio.meridian.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;

import androidx.core.content.ContextCompat;

import com.valrorio.meridian.R;
import com.valrorio.meridian.internal.util.Dev;

import java.util.Locale;

/**
 * The white glyphs drawn over the coloured circle of a facility or placemark type.
 */
public final class Icons {

    private Icons() {
    }

    public enum Type {
        GENERIC(R.drawable.mr_ic_type_generic),
        AED(R.drawable.mr_ic_type_medical),
        ASSET(R.drawable.mr_ic_type_asset),
        CHANGING_STATION(R.drawable.mr_ic_type_restroom),
        CUSTOMER_SERVICE(R.drawable.mr_ic_type_info),
        ELEVATOR(R.drawable.mr_ic_type_arrow),
        EMERGENCY_DEPT(R.drawable.mr_ic_type_medical),
        EXIT(R.drawable.mr_ic_type_arrow),
        FIRST_AID(R.drawable.mr_ic_type_medical),
        INFORMATION(R.drawable.mr_ic_type_info),
        NURSING_STATION(R.drawable.mr_ic_type_medical),
        OUTDOOR_AREA(R.drawable.mr_ic_type_generic),
        PET_RELIEF(R.drawable.mr_ic_type_generic),
        RESTROOM(R.drawable.mr_ic_type_restroom),
        RESTROOM_ADA(R.drawable.mr_ic_type_restroom),
        RESTROOM_FAMILY(R.drawable.mr_ic_type_restroom),
        RESTROOM_MEN(R.drawable.mr_ic_type_restroom),
        RESTROOM_MEN_ADA(R.drawable.mr_ic_type_restroom),
        RESTROOM_WOMEN(R.drawable.mr_ic_type_restroom),
        RESTROOM_WOMEN_ADA(R.drawable.mr_ic_type_restroom),
        SECURITY(R.drawable.mr_ic_type_info),
        WATER_FOUNTAIN(R.drawable.mr_ic_type_generic);

        /**
         * Drawable resource id handed to ContextCompat.getDrawable; several constants share the
         * same id, so changing one glyph resource changes every type that points to it.
         */
        private final int drawableId;

        Type(int drawableId) {
            this.drawableId = drawableId;
        }

        /** The type of that name, ignoring case ("restroom_men", "RESTROOM_MEN"); GENERIC when none. */
        public static Type fromString(String name) {
            if (name != null) {
                for (Type type : values()) {
                    // The name is upper-cased with Locale.US so matching does not depend on the
                    // device language, where the Turkish dotted i would break it. A name with
                    // spaces or hyphens matches no constant and falls through to GENERIC.
                    if (type.name().equals(name.toUpperCase(Locale.US))) {
                        return type;
                    }
                }
            }
            return GENERIC;
        }

        /** The glyph as a list row shows it, inset by 12 dp. */
        public Drawable getIconDrawable(Context context) {
            return getIconDrawable(context, 12);
        }

        /** The glyph inset by the given number of dp on each side, so that it sits inside its circle. */
        public Drawable getIconDrawable(Context context, int insetDp) {
            // Wraps the resource's drawable in an InsetDrawable with the same margin on all four
            // sides, converting the dp value to pixels first.
            return new InsetDrawable(ContextCompat.getDrawable(context, drawableId), Dev.get().dpToPix(insetDp));
        }
    }
}
