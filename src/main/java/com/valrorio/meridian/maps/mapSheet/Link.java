/*
 * Describes one tappable destination in the sheets. Each kind has its own factory, which fills
 * only the fields that kind needs and leaves the rest null, false, -1 or 0. The map screen reads
 * the kind to decide what to open. JSONSerialize and fromJSON round-trip the stored fields,
 * keeping only the map id and rebuilding the key under the current app key. x and y are not
 * written either, so a reloaded link has them at 0.
 */
package com.valrorio.meridian.maps.mapSheet;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.editor.Facility;
import com.valrorio.meridian.editor.Placemark;
import com.valrorio.meridian.search.SearchResult;
import com.valrorio.meridian.tags.TagBeacon;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.Locale;

/**
 * What a row or tile of the sheets opens, sent to the map screen in an OpenLinkEvent: a placemark,
 * an asset tag (ASSETBEACON), a tag label (BEACONTAG), every placemark of one type on a map, the
 * nearest amenities of one facility type, the tag label list, directions to a tag, back to search,
 * or clearing the search.
 * The type is the placemark type id ("restroom_men"); the colour is -1 when the link has none of its
 * own; the distance is in metres (0: unknown). Links without an id are not kept as recents.
 * Recents are stored as JSON (JSONSerialize, fromJSON) without the distance.
 */
public class Link implements Serializable {

    /**
     * forSearchResult maps to these constants by name with Kind.valueOf, and fromJSON reads stored
     * names, so renaming a constant breaks both.
     */
    public enum Kind {
        PLACEMARK, SHOW_PLACEMARK_TYPE_ON_MAP, ASSETBEACON, BEACONTAG, NEAREST_AMENITIES_BY_TYPE,
        TAG_LABEL_LIST, CLEAR_SEARCH, DIRECTIONS_TO_TAG, SEARCH
    }

    private final Kind kind;
    private String id;
    private String name;
    private String title;
    private String type;
    private String typeName;
    private String description;
    private String category;
    private String mapInfo;
    private EditorKey mapKey;
    private boolean facility;
    private boolean disabled;
    /**
     * -1 means the link has no colour of its own; fromJSON also falls back to -1 when "color" is
     * missing.
     */
    private int color = -1;
    /**
     * Set only by fromAmenitiesPlacemark; every other factory and fromJSON leave it at 0.
     */
    private double distance;
    /**
     * x and y are set only by forDirectionsToTag.
     */
    private float x;
    private float y;

    private Link(Kind kind) {
        this.kind = kind;
    }

    /** For a placemark, asset tag or tag label hit; not for a map. */
    public static Link forSearchResult(SearchResult result) {
        // Throws IllegalArgumentException when the result type has no Kind of the same name, so a
        // result whose type has no matching Kind cannot be passed.
        Link link = new Link(Kind.valueOf(result.getType().name()));
        link.id = result.getId();
        link.name = result.getName();
        // Name and title match here; only forPlacemarkTypeOnMap can give them different values.
        link.title = result.getName();
        link.mapKey = result.getMapKey();
        link.type = result.getPlacemarkType();
        link.typeName = result.getTypeName();
        link.facility = result.isFacility();
        link.disabled = result.isDisabled();
        link.color = result.getColor();
        return link;
    }

    public static Link fromAmenitiesPlacemark(Placemark placemark, double distance, String mapInfo) {
        Link link = new Link(Kind.PLACEMARK);
        // The id is the placemark key's own id and the map key is its parent, since placemark keys
        // sit under map keys.
        link.id = placemark.getKey().getId();
        link.name = placemark.getName();
        link.title = placemark.getName();
        link.mapKey = placemark.getKey().getParent();
        link.type = placemark.getType();
        link.typeName = placemark.getTypeName();
        link.facility = placemark.isFacility();
        link.disabled = placemark.isDisabled();
        link.color = placemark.getColor();
        link.distance = distance;
        link.mapInfo = mapInfo;
        return link;
    }

    /** Every placemark of the given placemark's type on the map. */
    public static Link forPlacemarkTypeOnMap(String title, String name, EditorKey map, Placemark placemark, String description, String category) {
        Link link = new Link(Kind.SHOW_PLACEMARK_TYPE_ON_MAP);
        link.title = title;
        link.name = name;
        link.mapKey = map;
        link.type = placemark.getType();
        link.typeName = placemark.getTypeName();
        link.description = description;
        link.category = category;
        return link;
    }

    public static Link forNearestAmenitiesByType(String name, EditorKey map, Facility.Type type, String category) {
        Link link = new Link(Kind.NEAREST_AMENITIES_BY_TYPE);
        link.name = name;
        link.title = name;
        link.mapKey = map;
        // Stores the enum name in lower case, so a constant named RESTROOM_MEN would become
        // "restroom_men"; getFacilityType maps it back by converting to upper case.
        link.type = type.name().toLowerCase(Locale.US);
        link.category = category;
        return link;
    }

    public static Link forTagLabelList() {
        return new Link(Kind.TAG_LABEL_LIST);
    }

    /** One tag label (kind BEACONTAG, as a label search hit): its tags. */
    public static Link forSingleLabelList(String name, String id) {
        // Uses the BEACONTAG kind, so it is opened like a label search hit; it sets no map key.
        Link link = new Link(Kind.BEACONTAG);
        link.id = id;
        link.name = name;
        link.title = name;
        return link;
    }

    /** Directions to where the tag was last placed (its map under the app key, and the point). */
    public static Link forDirectionsToTag(TagBeacon beacon, EditorKey app) {
        Link link = new Link(Kind.DIRECTIONS_TO_TAG);
        // The tag's MAC address is used as the link id.
        link.id = beacon.getMac();
        link.name = beacon.getName();
        link.title = beacon.getName();
        // The tag holds only a map id, so the key is built under the given app key.
        link.mapKey = new EditorKey(beacon.getMapId(), app);
        // The point is copied when the link is made, so later moves of the tag are not reflected.
        link.x = beacon.getLocation().getPoint().x;
        link.y = beacon.getLocation().getPoint().y;
        return link;
    }

    /** Back to the search sheet. */
    public static Link search() {
        return new Link(Kind.SEARCH);
    }

    public static Link clearSearch() {
        return new Link(Kind.CLEAR_SEARCH);
    }

    /** Reads a stored link; its map key is rebuilt under the given app key. */
    public static Link fromJSON(JSONObject json, EditorKey app) throws JSONException {
        // The kind is required: a missing key throws JSONException and an unknown name throws
        // IllegalArgumentException. The string fields check isNull first, so an absent key and a
        // JSON null both give null.
        Link link = new Link(Kind.valueOf(json.getString("kind")));
        link.id = json.isNull("id") ? null : json.getString("id");
        link.name = json.isNull("name") ? null : json.getString("name");
        link.title = json.isNull("title") ? null : json.getString("title");
        link.type = json.isNull("type") ? null : json.getString("type");
        link.typeName = json.isNull("type_name") ? null : json.getString("type_name");
        link.description = json.isNull("description") ? null : json.getString("description");
        link.category = json.isNull("category") ? null : json.getString("category");
        link.mapInfo = json.isNull("map_info") ? null : json.getString("map_info");
        link.mapKey = json.isNull("map_id") ? null : new EditorKey(json.getString("map_id"), app);
        // optBoolean gives false when the key is missing.
        link.facility = json.optBoolean("is_facility");
        link.disabled = json.optBoolean("is_disabled");
        link.color = json.optInt("color", -1);
        return link;
    }

    /**
     * Null fields are put as Java null, which JSONObject.put treats as removing the key, so they
     * are left out of the output; fromJSON's isNull checks read them back as null.
     */
    public JSONObject JSONSerialize() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("kind", kind.name());
        json.put("id", id);
        json.put("name", name);
        json.put("title", title);
        json.put("type", type);
        json.put("type_name", typeName);
        json.put("description", description);
        json.put("category", category);
        json.put("map_info", mapInfo);
        // Only the id is written; the app part of the key is supplied again when the link is read.
        json.put("map_id", mapKey != null ? mapKey.getId() : null);
        json.put("is_facility", facility);
        json.put("is_disabled", disabled);
        json.put("color", color);
        return json;
    }

    public Kind getKind() {
        return kind;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getTypeName() {
        return typeName;
    }

    /** The facility type matching the placemark type, or null when it is not one. */
    public Facility.Type getFacilityType() {
        // Links with no type, such as a tag label list, a search, a clear search or directions to
        // a tag, give null.
        if (type == null) {
            return null;
        }
        try {
            // Reverses the lower-casing done in forNearestAmenitiesByType. A type with no matching
            // constant throws IllegalArgumentException, which is caught below to return null.
            return Facility.Type.valueOf(type.toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public String getDescription() {
        return description;
    }

    public String getCategory() {
        return category;
    }

    public String getMapInfo() {
        return mapInfo;
    }

    public void setMapInfo(String mapInfo) {
        this.mapInfo = mapInfo;
    }

    public EditorKey getMapKey() {
        return mapKey;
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

    public void setColor(int color) {
        this.color = color;
    }

    public double getDistance() {
        return distance;
    }

    /** The point a DIRECTIONS_TO_TAG link leads to, in map units. */
    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
