/*
 * Pairs a placemark with the distance the server sent for it. Only code in this package can create
 * one, and both values are fixed once built.
 */
package com.valrorio.meridian.search;

import com.valrorio.meridian.editor.Placemark;

/**
 * A placemark near the searched location, with its distance from it in metres.
 */
public class LocalSearchResult {

    private final Placemark placemark;
    private final double distance;

    LocalSearchResult(Placemark placemark, double distance) {
        this.placemark = placemark;
        this.distance = distance;
    }

    public Placemark getPlacemark() {
        return placemark;
    }

    public double getDistance() {
        return distance;
    }
}
