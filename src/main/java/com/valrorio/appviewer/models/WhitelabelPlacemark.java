/*
 * Wraps a placemark's server JSON and keeps the raw object. Most getters read from that object on
 * demand through text(). Only the key and the links are worked out once, in the constructor. The
 * key nests the placemark id under the map id, which in turn sits under the given app key.
 */
package com.valrorio.appviewer.models;

import com.valrorio.meridian.editor.EditorKey;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A placemark with what its sheet shows, as the server sends it: {"id", "map_id", "name",
 * "is_disabled", "image_url", "layout_type" ("full_page" or a thumbnail), "description" (HTML),
 * "email", "phone", "url", "links": [{"title", "name", "url" (a web address, or "page/{id}")}]}.
 */
public class WhitelabelPlacemark {

    private final JSONObject json;
    private final EditorKey key;
    private final List<Link> links = new ArrayList<>();

    public WhitelabelPlacemark(JSONObject json, EditorKey appKey) {
        this.json = json;
        // Example: id "p1" and map_id "m1" give EditorKey("p1", EditorKey("m1", appKey)). A
        // missing id or map_id becomes an empty string, because optString returns "" for an absent
        // key.
        this.key = new EditorKey(json.optString("id"), new EditorKey(json.optString("map_id"), appKey));
        JSONArray array = json.optJSONArray("links");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject link = array.optJSONObject(i);
            // Each link's title and url go to Link.forWebsite with a null third argument. The name
            // is set afterwards, because that factory takes no name.
            Link placemarkLink = Link.forWebsite(text(link, "title"), text(link, "url"), null);
            placemarkLink.setName(text(link, "name"));
            links.add(placemarkLink);
        }
    }

    /**
     * isNull is true both for an absent key and for a JSON null. Either case gives null, where
     * optString alone would give "".
     */
    private static String text(JSONObject json, String name) {
        return json.isNull(name) ? null : json.optString(name);
    }

    public EditorKey getKey() {
        return key;
    }

    public String getName() {
        return text(json, "name");
    }

    public boolean isDisabled() {
        // Absent or non-boolean values read as false, so a placemark is enabled unless the server
        // says otherwise.
        return json.optBoolean("is_disabled");
    }

    public String getImageURL() {
        return text(json, "image_url");
    }

    public String getLayoutType() {
        return text(json, "layout_type");
    }

    public String getDescription() {
        return text(json, "description");
    }

    public List<Link> getLinks() {
        return links;
    }

    public String getEmail() {
        return text(json, "email");
    }

    public String getPhone() {
        return text(json, "phone");
    }

    public String getUrl() {
        return text(json, "url");
    }
}
