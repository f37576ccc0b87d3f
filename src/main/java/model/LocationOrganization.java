/*
 * Groups LocationEntry objects under one organization. Its list is mutable and handed out
 * directly, and addLocation skips any entry equal by id to one already held.
 */
package model;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * An organization that owns locations; the list screens group entries under it. Two
 * organizations are equal when their ids are, so entries of one organization find one group.
 */
public class LocationOrganization {

    private final String id;
    private final String name;
    /**
     * getLocations returns this same list, so callers share it and can change it.
     */
    private final List<LocationEntry> locations = new ArrayList<>();

    public LocationOrganization(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<LocationEntry> getLocations() {
        return locations;
    }

    /** Adds an entry once: grouping the same cached entries again adds no duplicates. */
    public void addLocation(LocationEntry location) {
        // contains uses LocationEntry.equals, so a later entry with the same id but other data is
        // dropped and the first one kept. Each add scans the list.
        if (!locations.contains(location)) {
            locations.add(location);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LocationOrganization && Objects.equals(id, ((LocationOrganization) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}
