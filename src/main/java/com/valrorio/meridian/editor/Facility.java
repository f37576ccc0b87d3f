/*
 * A mutable, serializable bean that describes one kind of amenity for display. Each field stays
 * unset, null or a colour of 0, until its setter runs.
 */
package com.valrorio.meridian.editor;

import java.io.Serializable;

/**
 * A kind of amenity of a location (restrooms, elevators, exits, tags...) as the search sheet shows
 * it in its tiles: a type, a display name, a colour (ARGB) and a category. The lower-cased name of
 * a type is the placemark "type" the server searches with ("type=restroom_men").
 */
public class Facility implements Serializable {

    /**
     * These constants are the fixed set of amenity kinds; adding or renaming one changes what
     * valueOf accepts and the ordinals of the constants after it.
     */
    public enum Type {
        AED, ASSET, CHANGING_STATION, CUSTOMER_SERVICE, ELEVATOR, EMERGENCY_DEPT, EXIT, FIRST_AID,
        GENERIC, INFORMATION, NURSING_STATION, OUTDOOR_AREA, PET_RELIEF, RESTROOM, RESTROOM_ADA,
        RESTROOM_FAMILY, RESTROOM_MEN, RESTROOM_MEN_ADA, RESTROOM_WOMEN, RESTROOM_WOMEN_ADA,
        SECURITY, WATER_FOUNTAIN
    }

    private Type type;
    private String name;
    /**
     * An ARGB int such as 0xFF2196F3 for an opaque blue; it stays 0 until setColor runs.
     */
    private int color;
    private String category;

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
