/*
 * An immutable point of interest, built only by fromJSON, which reads the JSON fields into an app,
 * map and placemark key chain plus a set of display attributes. The app key comes from the caller
 * and the map key is built from map_id, so placemarks compare equal by key only when all three ids
 * match.
 */
package com.valrorio.meridian.editor;

import android.graphics.Color;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A point of interest on a map. Its key's parent is its map's key. The type is the editor's type id
 * ("restroom_men", "cafe"), the type name its display name ("Men's Restroom"). The colour is -1
 * when the placemark has none of its own.
 *
 * JSON: {"id", "map_id", "name", "type", "type_name", "is_facility", "is_disabled", "color"
 * ("#RRGGBB", optional)}.
 */
public class Placemark implements Serializable {

    private final EditorKey key;
    private final String name;
    private final String type;
    private final String typeName;
    private final boolean facility;
    private final boolean disabled;
    private final int color;

    private Placemark(EditorKey key, String name, String type, String typeName, boolean facility, boolean disabled, int color) {
        this.key = key;
        this.name = name;
        this.type = type;
        this.typeName = typeName;
        this.facility = facility;
        this.disabled = disabled;
        this.color = color;
    }

    /** Reads a placemark of the given app (location). */
    public static Placemark fromJSON(JSONObject json, EditorKey appKey) throws JSONException {
        // getString throws JSONException when map_id or id is missing, so a placemark without them
        // is never built.
        EditorKey mapKey = new EditorKey(json.getString("map_id"), appKey);
        // isNull is true for a missing key as well as a JSON null, so an absent name, type or
        // type_name becomes null instead of throwing, and optBoolean gives false for an absent
        // flag. A present colour goes through Color.parseColor, which throws
        // IllegalArgumentException for text it can't parse; "#FF0000" gives 0xFFFF0000.
        return new Placemark(new EditorKey(json.getString("id"), mapKey),
                json.isNull("name") ? null : json.getString("name"),
                json.isNull("type") ? null : json.getString("type"),
                json.isNull("type_name") ? null : json.getString("type_name"),
                json.optBoolean("is_facility"),
                json.optBoolean("is_disabled"),
                json.isNull("color") ? -1 : Color.parseColor(json.getString("color")));
    }

    public EditorKey getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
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
