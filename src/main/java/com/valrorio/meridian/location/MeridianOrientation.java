package com.valrorio.meridian.location;

/**
 * Which way the device points: its heading in degrees clockwise from the map's north.
 */
public class MeridianOrientation {

    private final float heading;

    public MeridianOrientation(float heading) {
        this.heading = heading;
    }

    public float getHeading() {
        return heading;
    }
}
