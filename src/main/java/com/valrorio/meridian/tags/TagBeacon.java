/*
 * Holds one asset tag's state, filled either from a tracking-service AssetUpdate or from the tags
 * call's JSON. fromAssetUpdate builds a fresh beacon, and updateFrom refreshes an existing one in
 * place, replacing every field. Labels and label ids are kept in two parallel lists. Location
 * carries the placed point with its own timestamp. equals and hashCode let beacons from either
 * source be matched as the same tag.
 */
package com.valrorio.meridian.tags;

import android.graphics.PointF;

import com.valrorio.meridian.grpccode.trackProto;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An asset tag as the tracking service (an AssetUpdate) or the tags call (JSON) reports it: its MAC
 * and id, name, image, external id, labels (names and ids in the same order), where it was last
 * placed (a point in map pixels on a map) and when it was last heard, in epoch seconds (-9999:
 * never). Two beacons are the same tag when their MACs match, or their ids when they have no MAC.
 *
 * JSON: {"mac", "id", "name", "image_url", "external_id", "last_heard",
 * "labels": [{"id", "name"}], "location": {"map_id", "x", "y", "timestamp" (epoch ms)} or null}.
 */
public class TagBeacon {

    public static final double NEVER_HEARD = -9999;

    private String mac;
    private String id;
    private String name;
    private String imageURL;
    private String externalId;
    private String mapId;
    private double lastHeard = NEVER_HEARD;
    private Location location;
    /**
     * Both lists are final and cleared in place, so lists already handed out by the getters see
     * later updates.
     */
    private final List<String> labels = new ArrayList<>();
    private final List<String> labelIDs = new ArrayList<>();

    /** Where a tag was placed: a point on a map, and when (epoch ms; 0 when unknown). */
    public static class Location {
        private final PointF point;
        private final long timestamp;

        Location(PointF point, long timestamp) {
            this.point = point;
            this.timestamp = timestamp;
        }

        public PointF getPoint() {
            return point;
        }

        /** How long ago the tag was placed here, or -1 when that is unknown. */
        public long getAgeMillis() {
            // Clamped at 0 so that a timestamp ahead of the device clock reads as just placed. For
            // example, a timestamp 1500 ms before now gives 1500.
            return timestamp > 0 ? Math.max(0, System.currentTimeMillis() - timestamp) : -1;
        }
    }

    private TagBeacon() {
    }

    public static TagBeacon fromAssetUpdate(trackProto.AssetUpdate update) {
        TagBeacon beacon = new TagBeacon();
        beacon.updateFrom(update);
        return beacon;
    }

    /**
     * Takes every field of the update. The update's timestamp (epoch ms) is when the tag was last
     * heard; an update with no map id leaves the tag without a location.
     */
    public void updateFrom(trackProto.AssetUpdate update) {
        // Protobuf getters give empty strings for unset fields. emptyToNull turns those into null,
        // matching what fromJSON stores for missing ones.
        mac = emptyToNull(update.getMac());
        id = emptyToNull(update.getId());
        name = emptyToNull(update.getName());
        imageURL = emptyToNull(update.getImageUrl());
        externalId = emptyToNull(update.getExternalId());
        mapId = emptyToNull(update.getMapId());
        // Milliseconds become seconds, so 1500 ms gives 1.5, and a timestamp of 0 or less means
        // never heard. The same timestamp also becomes the location's time.
        lastHeard = update.getTimestamp() > 0 ? update.getTimestamp() / 1000.0 : NEVER_HEARD;
        // The location is tied to mapId: with no map id there is no location, even when x and y
        // are set.
        location = mapId == null ? null
                : new Location(new PointF((float) update.getX(), (float) update.getY()), update.getTimestamp());
        labels.clear();
        for (trackProto.Tag tag : update.getTagsList()) {
            labels.add(tag.getName());
        }
        labelIDs.clear();
        // Label ids come from a separate list from the names, so pairing them relies on the update
        // keeping both lists in the same order.
        labelIDs.addAll(update.getTagIdsList());
    }

    public static TagBeacon fromJSON(JSONObject json) throws JSONException {
        TagBeacon beacon = new TagBeacon();
        beacon.mac = json.isNull("mac") ? null : json.getString("mac");
        beacon.id = json.getString("id");
        beacon.name = json.isNull("name") ? null : json.getString("name");
        beacon.imageURL = json.isNull("image_url") ? null : json.getString("image_url");
        beacon.externalId = json.isNull("external_id") ? null : json.getString("external_id");
        beacon.lastHeard = json.isNull("last_heard") ? NEVER_HEARD : json.getDouble("last_heard");
        JSONArray labels = json.optJSONArray("labels");
        // Each label adds its id and its name together, keeping the two lists aligned. A missing
        // labels array leaves both lists empty.
        for (int i = 0; labels != null && i < labels.length(); i++) {
            beacon.labelIDs.add(labels.getJSONObject(i).getString("id"));
            beacon.labels.add(labels.getJSONObject(i).getString("name"));
        }
        JSONObject location = json.optJSONObject("location");
        // optJSONObject gives null for a missing location or a JSON null, leaving mapId and
        // location null. A present location needs map_id, x and y. A missing timestamp becomes 0,
        // so getAgeMillis reads -1.
        if (location != null) {
            beacon.mapId = location.getString("map_id");
            beacon.location = new Location(new PointF((float) location.getDouble("x"), (float) location.getDouble("y")),
                    location.optLong("timestamp"));
        }
        return beacon;
    }

    private static String emptyToNull(String value) {
        return value == null || value.isEmpty() ? null : value;
    }

    public String getMac() {
        return mac;
    }

    public String getName() {
        return name;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getExternalId() {
        return externalId;
    }

    /** The map the tag was last placed on, or null. */
    public String getMapId() {
        return mapId;
    }

    /** When the tag was last heard, in epoch seconds, or -9999 when it never was. */
    public double getLastHeard() {
        return lastHeard;
    }

    /** Where the tag was last placed, or null when it is not placed on a map. */
    public Location getLocation() {
        return location;
    }

    public List<String> getLabels() {
        return labels;
    }

    public List<String> getLabelIDs() {
        return labelIDs;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TagBeacon)) {
            return false;
        }
        TagBeacon other = (TagBeacon) o;
        if (mac != null || other.mac != null) {
            // When either side has a MAC, only a case-insensitive MAC match counts, so "ab12"
            // equals "AB12". A beacon with a MAC never equals one without, even when the ids are
            // the same.
            return mac != null && mac.equalsIgnoreCase(other.mac);
        }
        return id != null && id.equals(other.id);
    }

    @Override
    public int hashCode() {
        // The MAC is upper-cased with Locale.ROOT so that MACs that match by equalsIgnoreCase give
        // the same hash.
        return mac != null ? mac.toUpperCase(java.util.Locale.ROOT).hashCode() : (id != null ? id.hashCode() : 0);
    }
}
