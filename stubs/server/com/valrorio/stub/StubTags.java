package com.valrorio.stub;

import com.valrorio.meridian.grpccode.trackProto;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Stub of the tracking service's state (stubs/server), shared by the tracking stub
 * (TrackingStubServer) and the tags call (TagRoutes): the tag labels, zones and asset tags of
 * stubs/data/tags.json. Each tag walks its track, one step each time step() runs (a null step:
 * out of range); a tag is heard when it takes a placed step, and one with an empty track never is.
 * Image URLs are the HTTP stub's /images/tags/{id}.png.
 */
class StubTags {

    /** One tag and where it is now. */
    static class Tag {
        final JSONObject data;
        final JSONArray track;
        int step;
        long heard;

        Tag(JSONObject data) {
            this.data = data;
            this.track = data.optJSONArray("track");
        }

        String mac() {
            return data.optString("mac");
        }

        String locationId() {
            return data.optString("location_id");
        }

        /** The current step, or null when out of range or never placed. */
        JSONObject place() {
            return track == null || track.length() == 0 ? null : track.optJSONObject(step);
        }

        String mapId() {
            return place() == null ? "" : place().optString("map_id");
        }

        List<String> labelIds() {
            List<String> ids = new ArrayList<>();
            JSONArray labels = data.optJSONArray("labels");
            for (int i = 0; labels != null && i < labels.length(); i++) {
                ids.add(labels.optString(i));
            }
            return ids;
        }
    }

    private static StubTags shared;

    final long stepMillis;
    private final String baseUrl;
    private final JSONArray labels;
    private final JSONArray zones;
    final List<Tag> tags = new ArrayList<>();
    private final List<Consumer<List<Tag>>> listeners = new CopyOnWriteArrayList<>();

    private StubTags(StubServer server) throws IOException, JSONException {
        JSONObject data = new JSONObject(server.read("tags.json"));
        stepMillis = data.getLong("step_ms");
        baseUrl = server.getBaseUrl();
        labels = data.getJSONArray("labels");
        zones = data.getJSONArray("zones");
        long now = System.currentTimeMillis();
        JSONArray list = data.getJSONArray("tags");
        for (int i = 0; i < list.length(); i++) {
            Tag tag = new Tag(list.getJSONObject(i));
            tag.heard = tag.place() != null ? now : 0;
            tags.add(tag);
        }
    }

    /** The state of the server's data, loaded once. */
    static synchronized StubTags get(StubServer server) throws IOException, JSONException {
        if (shared == null) {
            shared = new StubTags(server);
        }
        return shared;
    }

    /** Called with the tags that moved at each step. */
    void addListener(Consumer<List<Tag>> listener) {
        listeners.add(listener);
    }

    void removeListener(Consumer<List<Tag>> listener) {
        listeners.remove(listener);
    }

    /** Moves every tag with more than one step to its next one and tells the listeners. */
    void step() {
        List<Tag> moved = new ArrayList<>();
        synchronized (this) {
            long now = System.currentTimeMillis();
            for (Tag tag : tags) {
                if (tag.track != null && tag.track.length() > 1) {
                    tag.step = (tag.step + 1) % tag.track.length();
                    if (tag.place() != null) {
                        tag.heard = now;
                    }
                    moved.add(tag);
                }
            }
        }
        for (Consumer<List<Tag>> listener : listeners) {
            listener.accept(moved);
        }
    }

    /** The tags of a location, all of them or only those now on the given map. */
    synchronized List<Tag> onMap(String locationId, String mapId) {
        List<Tag> found = new ArrayList<>();
        for (Tag tag : tags) {
            if (tag.locationId().equals(locationId) && (mapId.isEmpty() || mapId.equals(tag.mapId()))) {
                found.add(tag);
            }
        }
        return found;
    }

    /** The label's name, or null when the location has no such label. */
    String labelName(String id) {
        for (int i = 0; i < labels.length(); i++) {
            JSONObject label = labels.optJSONObject(i);
            if (label.optString("id").equals(id)) {
                return label.optString("name");
            }
        }
        return null;
    }

    /** The id of the zone holding the tag's place, or 0 when none does. */
    long zoneOf(Tag tag) {
        JSONObject place = tag.place();
        for (int i = 0; place != null && i < zones.length(); i++) {
            JSONObject zone = zones.optJSONObject(i);
            double x = place.optDouble("x");
            double y = place.optDouble("y");
            if (zone.optString("map_id").equals(place.optString("map_id"))
                    && x >= zone.optDouble("x1") && x <= zone.optDouble("x2")
                    && y >= zone.optDouble("y1") && y <= zone.optDouble("y2")) {
                return zone.optLong("id");
            }
        }
        return 0;
    }

    /**
     * Whether the tag is one the request asks for: resource type 0 location, 1 tag MAC, 2 floor
     * (map), 3 label, 4 zone, each matched against the request's resource ids.
     */
    synchronized boolean matches(trackProto.AssetRequest request, Tag tag) {
        if (!request.getLocationId().isEmpty() && !request.getLocationId().equals(tag.locationId())) {
            return false;
        }
        for (String id : request.getResourceIdsList()) {
            switch (request.getResourceType()) {
                case LOCATION:
                    if (id.equals(tag.locationId())) return true;
                    break;
                case TAG:
                    if (id.equalsIgnoreCase(tag.mac())) return true;
                    break;
                case FLOOR:
                    if (id.equals(tag.mapId())) return true;
                    break;
                case LABEL:
                    if (tag.labelIds().contains(id)) return true;
                    break;
                case ZONE:
                    if (id.equals(String.valueOf(zoneOf(tag)))) return true;
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    String imageUrl(Tag tag) {
        return tag.data.isNull("image_color") ? "" : baseUrl + "/images/tags/" + tag.data.optString("id") + ".png";
    }

    /** The tag as the tracking service sends it (timestamp: when last heard, epoch ms). */
    synchronized trackProto.AssetUpdate update(Tag tag, trackProto.AssetUpdate.EventType type) {
        trackProto.AssetUpdate.Builder update = trackProto.AssetUpdate.newBuilder()
                .setMac(tag.mac())
                .setId(tag.data.optString("id"))
                .setName(tag.data.optString("name"))
                .setLocationId(tag.locationId())
                .setExternalId(tag.data.optString("external_id"))
                .setImageUrl(imageUrl(tag))
                .setEventType(type)
                .setTimestamp(tag.heard)
                .setBatteryLevel(tag.data.optDouble("battery_level", 0))
                .setIsControlTag(tag.data.optBoolean("is_control_tag"))
                .setMapId(tag.mapId())
                .setCurrentZoneId(zoneOf(tag));
        JSONObject place = tag.place();
        if (place != null) {
            update.setX(place.optDouble("x")).setY(place.optDouble("y"));
        }
        for (String id : tag.labelIds()) {
            update.addTags(trackProto.Tag.newBuilder().setId(id).setName(labelName(id))).addTagIds(id);
        }
        return update.build();
    }

    /** The tag as the tags call answers it (see TagBeacon). */
    synchronized JSONObject json(Tag tag) throws JSONException {
        JSONArray tagLabels = new JSONArray();
        for (String id : tag.labelIds()) {
            tagLabels.put(new JSONObject().put("id", id).put("name", labelName(id)));
        }
        JSONObject place = tag.place();
        return new JSONObject()
                .put("mac", tag.mac())
                .put("id", tag.data.optString("id"))
                .put("name", tag.data.optString("name"))
                .put("image_url", imageUrl(tag).isEmpty() ? JSONObject.NULL : imageUrl(tag))
                .put("external_id", tag.data.optString("external_id"))
                .put("is_control_tag", tag.data.optBoolean("is_control_tag"))
                .put("last_heard", tag.heard > 0 ? tag.heard / 1000.0 : JSONObject.NULL)
                .put("labels", tagLabels)
                .put("location", place == null ? JSONObject.NULL : new JSONObject()
                        .put("map_id", place.optString("map_id"))
                        .put("x", place.optDouble("x"))
                        .put("y", place.optDouble("y"))
                        .put("timestamp", tag.heard));
    }

    /**
     * What a search of the location finds of its tags: its labels (kind "beacontag": id, name) and
     * its tags (kind "assetbeacon": the MAC as id, name, the map they are on now, is_control_tag,
     * and their labels' ids as tag_ids).
     */
    synchronized List<JSONObject> searchRecords(String locationId) throws JSONException {
        List<JSONObject> records = new ArrayList<>();
        for (int i = 0; i < labels.length(); i++) {
            JSONObject label = labels.getJSONObject(i);
            if (label.getString("location_id").equals(locationId)) {
                records.add(new JSONObject().put("kind", "beacontag").put("id", label.getString("id"))
                        .put("name", label.getString("name")));
            }
        }
        for (Tag tag : tags) {
            if (tag.locationId().equals(locationId)) {
                records.add(new JSONObject().put("kind", "assetbeacon").put("id", tag.mac())
                        .put("name", tag.data.optString("name"))
                        .put("map_id", tag.mapId().isEmpty() ? JSONObject.NULL : tag.mapId())
                        .put("is_control_tag", tag.data.optBoolean("is_control_tag"))
                        .put("tag_ids", new JSONArray(tag.labelIds())));
            }
        }
        return records;
    }
}
