/*
 * Holds a marker's fixed position in map units, its changeable weight and name, and default
 * answers that a subclass can override: it can be selected, has no bitmap and gives way on
 * collision. Once setMapView has been given a map view, invalidate(true) calls postInvalidate on
 * it.
 */
package com.valrorio.meridian.maps;

import android.graphics.Bitmap;

/**
 * Something shown on the map at a point (in map units) over the floor plan: a friend, a tag. The map
 * asks it for its bitmap (null: nothing to show yet); invalidate(true) asks the map to show it
 * again once the bitmap has changed. Heavier markers stay on top where markers collide.
 */
public class Marker {

    /**
     * The position is final, so moving a marker means creating a new one.
     */
    private final int x;
    private final int y;
    private float weight = 1f;
    private String name;
    private MapView mapView;

    public Marker(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean canBeSelected() {
        return true;
    }

    public Bitmap getBitmap() {
        return null;
    }

    /** Whether the marker gives way to others it overlaps. */
    public boolean getCollision() {
        return true;
    }

    /**
     * With redraw false, or before any map view has been set, the call does nothing.
     */
    public void invalidate(boolean redraw) {
        if (redraw && mapView != null) {
            mapView.postInvalidate();
        }
    }

    void setMapView(MapView mapView) {
        this.mapView = mapView;
    }
}
