/*
 * Holds one map of an app as the map screen uses it: a key, display name and group name fixed at
 * construction, plus a size and geographic placement that only fromJSON fills in. A map built with
 * the constructor keeps zero width, height, latitude and longitude and a metres-per-unit of zero.
 * fromJSON instead defaults a missing scale to 1.
 */
package com.valrorio.meridian.maps;

import com.valrorio.meridian.editor.EditorKey;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A map (floor) of a location: its key, its name ("Level 2") and the name of the group it belongs
 * to, such as a building ("North Tower"), which may be empty. A map read from the server also
 * has its size in map units and where it lies: the latitude and longitude of its top-left corner
 * (north up) and how many metres one map unit is.
 */
public class MapInfo implements Serializable {

    private final EditorKey key;
    private final String name;
    private final String groupName;
    private float width;
    private float height;
    private double latitude;
    private double longitude;
    private double metersPerUnit;

    public MapInfo(EditorKey key, String name, String groupName) {
        this.key = key;
        this.name = name;
        this.groupName = groupName;
    }

    /**
     * Reads a map of the given app: {"id", "name", "group_name", "width", "height", "lat", "lon",
     * "meters_per_unit"}.
     */
    public static MapInfo fromJSON(JSONObject json, EditorKey appKey) throws JSONException {
        // The map's key is the JSON id nested under the app key, so getKey().getParent() gives
        // back appKey. A missing id throws JSONException, while missing names become empty strings
        // through optString.
        MapInfo map = new MapInfo(new EditorKey(json.getString("id"), appKey), json.optString("name"), json.optString("group_name"));
        // Width and height are read as doubles and narrowed to float; when they are absent the map
        // is 0 by 0.
        map.width = (float) json.optDouble("width", 0);
        map.height = (float) json.optDouble("height", 0);
        map.latitude = json.optDouble("lat", 0);
        map.longitude = json.optDouble("lon", 0);
        // The scale defaults to 1 rather than 0, so a map without one counts one unit as one
        // metre.
        map.metersPerUnit = json.optDouble("meters_per_unit", 1);
        return map;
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

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getMetersPerUnit() {
        return metersPerUnit;
    }
}
