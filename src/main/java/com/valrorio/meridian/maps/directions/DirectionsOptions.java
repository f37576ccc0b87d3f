/*
 * Settings for the step control, held in public fields that can be changed. getDefaultOptions
 * returns a new instance on each call, so changing one caller's options never affects another's.
 */
package com.valrorio.meridian.maps.directions;

/**
 * How the step control looks: whether the instructions sit above the distance, the slides'
 * background colour and their text colour (ARGB). The defaults are the colours mr_callout_black
 * and mr_white, with the distance on top.
 */
public class DirectionsOptions {

    public boolean DIRECTIONS_INSTRUCTIONS_ON_TOP = false;
    public int DIRECTIONS_SLIDE_COLOR = 0xFF212121;
    public int DIRECTIONS_INSTRUCTIONS_TEXT_COLOR = 0xFFFFFFFF;

    public static DirectionsOptions getDefaultOptions() {
        return new DirectionsOptions();
    }
}
