package com.valrorio.meridian.maps;

import com.valrorio.meridian.editor.EditorKey;

import java.io.Serializable;

/**
 * A map (floor) of a location: its key, its name ("Level 2") and the name of the group it belongs
 * to, such as a building ("North Tower"), which may be empty.
 */
public class MapInfo implements Serializable {

    private final EditorKey key;
    private final String name;
    private final String groupName;

    public MapInfo(EditorKey key, String name, String groupName) {
        this.key = key;
        this.name = name;
        this.groupName = groupName;
    }

    public EditorKey getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getGroupName() {
        return groupName;
    }
}
