/*
 * Parses one search hit from JSON in its private constructor, which is reached through the
 * package-private fromJSON that SearchResponse uses. The fields are read-only afterwards. Optional
 * fields become null, false or -1 when they are missing or JSON null.
 */
package com.valrorio.meridian.search;

import android.graphics.Color;

import com.valrorio.meridian.editor.EditorKey;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * One hit of a server search: a map, a placemark, an asset tag (assetbeacon) or a tag label
 * (beacontag). The map key is where the hit lies (null for maps and labels). Placemarks also carry
 * their type id and name, whether they are a facility or disabled, and their colour (-1: none).
 *
 * JSON: {"kind": "map"|"placemark"|"assetbeacon"|"beacontag", "id", "name", "map_id", "type",
 * "type_name", "is_facility", "is_disabled", "color" ("#RRGGBB")}; all but kind and id optional.
 */
public class SearchResult {

    public enum ResultType {
        MAP, PLACEMARK, ASSETBEACON, BEACONTAG
    }

    private final ResultType type;
    private final String id;
    private final String name;
    private final EditorKey mapKey;
    private final String placemarkType;
    private final String typeName;
    private final boolean facility;
    private final boolean disabled;
    private final int color;

    private SearchResult(JSONObject json, EditorKey appKey) throws JSONException {
        String kind = json.getString("kind");
        try {
            // Upper-casing with Locale.US maps "beacontag" to BEACONTAG in any device language. An
            // unknown kind becomes a JSONException, which the request reports as a parse error.
            this.type = ResultType.valueOf(kind.toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            throw new JSONException("Unknown search result kind: " + kind);
        }
        // id is required: getString throws when it is missing.
        this.id = json.getString("id");
        this.name = json.isNull("name") ? null : json.getString("name");
        // The map id becomes a key whose parent is the searched app.
        this.mapKey = json.isNull("map_id") ? null : new EditorKey(json.getString("map_id"), appKey);
        this.placemarkType = json.isNull("type") ? null : json.getString("type");
        this.typeName = json.isNull("type_name") ? null : json.getString("type_name");
        // optBoolean gives false when the flag is missing.
        this.facility = json.optBoolean("is_facility");
        this.disabled = json.optBoolean("is_disabled");
        // A present colour must be text that parseColor accepts, such as "#1A2B3C", and it becomes
        // a packed ARGB int.
        this.color = json.isNull("color") ? -1 : Color.parseColor(json.getString("color"));
    }

    static SearchResult fromJSON(JSONObject json, EditorKey appKey) throws JSONException {
        return new SearchResult(json, appKey);
    }

    public ResultType getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public EditorKey getMapKey() {
        return mapKey;
    }

    public String getPlacemarkType() {
        return placemarkType;
    }

    public String getTypeName() {
        return typeName;
    }

    public boolean isFacility() {
        return facility;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public int getColor() {
        return color;
    }
}
