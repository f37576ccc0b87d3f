/*
 * Picks distance units from the country of the JVM's default locale and converts meters into the
 * small unit. The two instances are fixed singletons with no state. The country is read again on
 * every call, so a change of locale shows at once.
 */
package com.valrorio.meridian.internal.util;

import java.util.Locale;

/**
 * The distance units of the device's locale: Imperial (feet, miles) in the United States, Liberia
 * and Myanmar, Metric elsewhere. Compare with ==.
 */
public final class UnitLocale {

    public static final UnitLocale Imperial = new UnitLocale();
    public static final UnitLocale Metric = new UnitLocale();

    private static final double FEET_PER_METER = 3.28084;

    private UnitLocale() {
    }

    public static UnitLocale getDefault() {
        String country = Locale.getDefault().getCountry();
        if ("US".equals(country) || "LR".equals(country) || "MM".equals(country)) {
            return Imperial;
        }
        return Metric;
    }

    /** Meters in the locale's small unit: feet for Imperial, meters for Metric. */
    public static double metersToDefaultDistanceMeasure(double meters) {
        // Example: 10 meters give 32.8084 under Imperial and 10 under Metric.
        return getDefault() == Imperial ? meters * FEET_PER_METER : meters;
    }
}
