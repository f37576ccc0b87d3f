/*
 * A value for one item of the server's location list. Equality and hashing use only the id, so two
 * entries with the same id but different names count as the same entry in lists and sets.
 */
package model;

import java.util.Objects;

/**
 * One location (an app) in the server's location list: its id, name, organization and
 * coordinates. Two entries are equal when their ids are.
 */
public class LocationEntry {

    private final String id;
    private final String name;
    private final LocationOrganization organization;
    /**
     * Stored and returned as given, so this array is shared with whoever passed it in.
     */
    private final double[] coordinates;

    public LocationEntry(String id, String name, LocationOrganization organization, double[] coordinates) {
        this.id = id;
        this.name = name;
        this.organization = organization;
        this.coordinates = coordinates;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The organization, or null when the location has none. */
    public LocationOrganization getOrganization() {
        return organization;
    }

    /** {latitude, longitude}, or null when the location has no position. */
    public double[] getCoordinates() {
        return coordinates;
    }

    @Override
    public boolean equals(Object o) {
        // Through Objects.equals, an entry with a null id equals only another entry with a null
        // id.
        return o instanceof LocationEntry && Objects.equals(id, ((LocationEntry) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}
