/*
 * Wraps the location's JSON object as given and reads each field on demand with lenient opt
 * getters, so only "id" is required. Lists such as SKUs and maps are rebuilt from the JSON on
 * every call. toJson returns the same object, which MeridianApplication stores and parses again.
 */
package com.valrorio.appviewer.app;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.maps.MapInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import model.LocationItem;

/**
 * The configuration of one location (an editor app) as the server sends it: its key and name,
 * whether it uses location sharing, and the features (SKUs) its organisation has bought.
 */
public class AppConfig {

    private final JSONObject json;
    private final EditorKey appKey;

    public AppConfig(JSONObject json) throws JSONException {
        this.json = json;
        // getString throws JSONException when "id" is missing, which is how callers learn the JSON
        // cannot be used.
        this.appKey = EditorKey.forApp(json.getString("id"));
    }

    public JSONObject toJson() {
        return json;
    }

    public EditorKey getAppKey() {
        return appKey;
    }

    public String getName() {
        return json.optString("name");
    }

    public boolean isLocationSharingEnabled() {
        return json.optBoolean("location_sharing", false);
    }

    public boolean isLocationSharing() {
        return isLocationSharingEnabled();
    }

    public List<String> getSkus() {
        List<String> skus = new ArrayList<>();
        JSONArray array = json.optJSONArray("skus");
        // A missing "skus" array gives an empty list, never null.
        for (int i = 0; array != null && i < array.length(); i++) {
            skus.add(array.optString(i));
        }
        return skus;
    }

    /** The location's maps, in the server's order. */
    public List<MapInfo> getMaps() {
        List<MapInfo> maps = new ArrayList<>();
        JSONArray array = json.optJSONArray("maps");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject map = array.optJSONObject(i);
            // Each map's key carries this location's id as its app id.
            maps.add(new MapInfo(EditorKey.forMap(map.optString("id"), appKey.getId()),
                    map.optString("name"), map.optString("group_name")));
        }
        return maps;
    }

    /** The map the location opens on, or null when it has none of its maps. */
    public MapInfo getDefaultMap() {
        for (MapInfo map : getMaps()) {
            // Compares each map with "default_map"; if none matches, the loop ends and null is
            // returned.
            if (map.getKey().getId().equals(json.optString("default_map"))) {
                return map;
            }
        }
        return null;
    }

    /** The map the map tab shows when no other is asked for: the default map. */
    public MapInfo getMapInfo() {
        return getDefaultMap();
    }

    /** The location itself: its name, domain, icon and when it last changed. */
    public LocationItem.Location getLocation() {
        // Builds a throwaway LocationItem from this config only to take its location.
        return new LocationItem(this).getLocation();
    }
}
