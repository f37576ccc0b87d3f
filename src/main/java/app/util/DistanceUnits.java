/*
 * Divides by fixed meter counts to turn a distance into kilometers or statute miles.
 */
package app.util;

/** Converts distances in meters to the units the lists show. */
public final class DistanceUnits {

    private static final float METERS_PER_KILOMETER = 1000f;
    private static final float METERS_PER_MILE = 1609.344f;

    private DistanceUnits() {
    }

    public static float metersToKilometers(float meters) {
        return meters / METERS_PER_KILOMETER;
    }

    public static float metersToMiles(float meters) {
        // For example, 5000 m / 1609.344 ≈ 3.107 miles.
        return meters / METERS_PER_MILE;
    }
}
