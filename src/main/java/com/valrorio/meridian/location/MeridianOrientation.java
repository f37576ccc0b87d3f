package com.valrorio.meridian.location;

/**
 * Which way the device points.
 */
public class MeridianOrientation {
}
