package com.valrorio.stub;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stub server's map calls (stubs/server), from stubs/data/maps.json with the map names of
 * apps.json (and, for search, the tag labels and tags of tags.json). All need a signed-in caller:
 * GET /api/apps/{app}/maps, /maps/{map}/placemarks, /facilities, /placemarks/{id},
 * /pages?ids=a,b, /events?location_id={placemark id}: {"results": [...]};
 * GET /api/apps/{app}/search?q=&limit=&offset=: the records matching the query, a page at a time
 * with "next"; GET /api/apps/{app}/search/local?q=&limit=&map_id=&x=&y=: the matching placemarks of
 * that map nearest the point, with "distance" in metres;
 * GET /api/apps/{app}/directions?from_map_id=&from_x=&from_y=&to_placemark_id= (or to_map_id=&to_x=&to_y=):
 * one route of steps along the straight line (and a change of floor when the maps differ).
 * GET /images/placemarks/{id}.png answers a placemark's picture, a square of its image_color.
 *
 * Queries: words (in the name or type name, any case), field:value or field=value (kind, type,
 * is_facility, is_map_published, is_searchable, is_control_tag...), AND (or nothing), OR, NOT and
 * brackets.
 */
class MapRoutes implements StubServer.Routes {

    private static final List<String> RESOURCES = Arrays.asList("maps", "maps/*/placemarks", "facilities",
            "placemarks/*", "pages", "events", "search", "search/local", "directions");

    @Override
    public boolean handle(StubServer server, HttpExchange exchange, String method, String path,
                          Map<String, String> query) throws IOException, JSONException {
        if ("GET".equals(method) && path.startsWith("/images/placemarks/") && path.endsWith(".png")) {
            String id = path.substring("/images/placemarks/".length(), path.length() - ".png".length());
            for (JSONObject app : apps(server)) {
                JSONObject placemark = find(app.getJSONArray("placemarks"), "id", id);
                if (placemark != null && placemark.has("image_color")) {
                    TagRoutes.picture(exchange, Color.decode(placemark.getString("image_color")));
                    return true;
                }
            }
            StubServer.send(exchange, 404, StubServer.error("not_found"));
            return true;
        }
        String[] parts = path.split("/");
        if (!"GET".equals(method) || !path.startsWith("/api/apps/") || parts.length < 5 || parts.length > 7) {
            return false;
        }
        // "maps", "maps/*/placemarks", "placemarks/*", "search/local"...
        String resource = parts.length == 5 ? parts[4] : parts.length == 6 ? parts[4] + "/" + ("search".equals(parts[4]) ? parts[5] : "*")
                : parts[4] + "/*/" + parts[6];
        if (!RESOURCES.contains(resource)) {
            return false;
        }
        if (server.signedInUser(exchange) == null) {
            StubServer.send(exchange, 401, StubServer.error("unauthorized"));
            return true;
        }
        JSONObject data = new JSONObject(server.read("maps.json"));
        String appId = parts[3];
        JSONObject app = data.optJSONObject(appId);
        JSONObject config = AppRoutes.config(server, appId);
        if (app == null || config == null) {
            StubServer.send(exchange, 404, StubServer.error("unknown_app"));
            return true;
        }
        switch (resource) {
            case "maps":
                send(exchange, maps(app, config));
                break;
            case "maps/*/placemarks":
                send(exchange, select(app.getJSONArray("placemarks"), "map_id", parts[5], server));
                break;
            case "facilities":
                send(exchange, app.getJSONArray("facilities"));
                break;
            case "placemarks/*": {
                JSONObject placemark = find(app.getJSONArray("placemarks"), "id", parts[5]);
                if (placemark == null) {
                    StubServer.send(exchange, 404, StubServer.error("unknown_placemark"));
                } else {
                    StubServer.send(exchange, 200, placemark(placemark, server));
                }
                break;
            }
            case "pages": {
                JSONArray pages = new JSONArray();
                List<String> ids = Arrays.asList(query.getOrDefault("ids", "").split(","));
                for (int i = 0; i < app.getJSONArray("pages").length(); i++) {
                    if (ids.contains(app.getJSONArray("pages").getJSONObject(i).getString("id"))) {
                        pages.put(app.getJSONArray("pages").getJSONObject(i));
                    }
                }
                send(exchange, pages);
                break;
            }
            case "events":
                send(exchange, select(app.getJSONArray("events"), "location_id", query.getOrDefault("location_id", ""), null));
                break;
            case "search":
                search(server, exchange, appId, records(server, appId, app, config), query);
                break;
            case "search/local":
                localSearch(exchange, app, records(server, appId, app, config), query);
                break;
            default:
                directions(exchange, app, config, query);
        }
        return true;
    }

    private static void send(HttpExchange exchange, JSONArray results) throws IOException, JSONException {
        StubServer.send(exchange, 200, new JSONObject().put("results", results));
    }

    private static List<JSONObject> apps(StubServer server) throws IOException, JSONException {
        JSONObject data = new JSONObject(server.read("maps.json"));
        List<JSONObject> apps = new ArrayList<>();
        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            Object app = data.get(keys.next());
            if (app instanceof JSONObject) {
                apps.add((JSONObject) app);
            }
        }
        return apps;
    }

    private static JSONObject find(JSONArray array, String field, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).optString(field).equals(value)) {
                return array.getJSONObject(i);
            }
        }
        return null;
    }

    /** The items whose field has the value, placemarks as placemark() gives them when a server is given. */
    private static JSONArray select(JSONArray array, String field, String value, StubServer server) throws JSONException {
        JSONArray selected = new JSONArray();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            if (item.optString(field).equals(value)) {
                selected.put(server != null ? placemark(item, server) : item);
            }
        }
        return selected;
    }

    /** A placemark as the app gets it: without its place, with the address of its picture. */
    private static JSONObject placemark(JSONObject data, StubServer server) throws JSONException {
        JSONObject placemark = new JSONObject(data.toString());
        placemark.remove("x");
        placemark.remove("y");
        placemark.remove("image_color");
        if (data.has("image_color")) {
            placemark.put("image_url", server.getBaseUrl() + "/images/placemarks/" + data.getString("id") + ".png");
        }
        return placemark;
    }

    /** The app's maps in the configuration's order, with their size and place from maps.json. */
    private static JSONArray maps(JSONObject app, JSONObject config) throws JSONException {
        JSONArray maps = new JSONArray();
        JSONArray configured = config.getJSONArray("maps");
        for (int i = 0; i < configured.length(); i++) {
            JSONObject map = new JSONObject(configured.getJSONObject(i).toString());
            JSONObject geometry = app.getJSONObject("maps").optJSONObject(map.getString("id"));
            for (Iterator<String> keys = geometry != null ? geometry.keys() : new JSONObject().keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, geometry.get(key));
            }
            maps.put(map);
        }
        return maps;
    }

    /** Everything a search looks through: maps, placemarks, and the location's tag labels and tags. */
    private static List<JSONObject> records(StubServer server, String appId, JSONObject app, JSONObject config)
            throws IOException, JSONException {
        List<JSONObject> records = new ArrayList<>();
        JSONArray maps = maps(app, config);
        for (int i = 0; i < maps.length(); i++) {
            records.add(new JSONObject().put("kind", "map").put("id", maps.getJSONObject(i).getString("id"))
                    .put("name", maps.getJSONObject(i).getString("name")));
        }
        JSONArray placemarks = app.getJSONArray("placemarks");
        for (int i = 0; i < placemarks.length(); i++) {
            JSONObject placemark = new JSONObject(placemarks.getJSONObject(i).toString()).put("kind", "placemark");
            JSONObject map = app.getJSONObject("maps").optJSONObject(placemark.getString("map_id"));
            placemark.put("is_map_published", map != null && map.optBoolean("published"));
            records.add(placemark);
        }
        // The tag labels and the tags where they are now (tags' ids are their MACs, as the tag sheet asks).
        records.addAll(StubTags.get(server).searchRecords(appId));
        return records;
    }

    private static void search(StubServer server, HttpExchange exchange, String appId, List<JSONObject> records,
                               Map<String, String> query) throws IOException, JSONException {
        String q = query.getOrDefault("q", "");
        int limit = Integer.parseInt(query.getOrDefault("limit", "20"));
        int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
        Query parsed = new Query(q);
        List<JSONObject> matches = new ArrayList<>();
        for (JSONObject record : records) {
            if (parsed.matches(record)) {
                matches.add(record);
            }
        }
        JSONArray results = new JSONArray();
        for (int i = offset; i < Math.min(matches.size(), offset + limit); i++) {
            results.put(placemark(matches.get(i), server));
        }
        JSONObject answer = new JSONObject().put("results", results);
        answer.put("next", offset + limit < matches.size() ? "/api/apps/" + appId + "/search?q="
                + URLEncoder.encode(q, StandardCharsets.UTF_8) + "&limit=" + limit + "&offset=" + (offset + limit) : JSONObject.NULL);
        StubServer.send(exchange, 200, answer);
    }

    private static void localSearch(HttpExchange exchange, JSONObject app, List<JSONObject> records,
                                    Map<String, String> query) throws IOException, JSONException {
        String mapId = query.getOrDefault("map_id", "");
        JSONObject map = app.getJSONObject("maps").optJSONObject(mapId);
        if (map == null) {
            StubServer.send(exchange, 404, StubServer.error("unknown_map"));
            return;
        }
        double x = Double.parseDouble(query.getOrDefault("x", "0"));
        double y = Double.parseDouble(query.getOrDefault("y", "0"));
        Query parsed = new Query(query.getOrDefault("q", ""));
        List<JSONObject> matches = new ArrayList<>();
        for (JSONObject record : records) {
            if ("placemark".equals(record.optString("kind")) && mapId.equals(record.optString("map_id")) && parsed.matches(record)) {
                JSONObject result = new JSONObject(record.toString());
                result.put("distance", Math.hypot(record.getDouble("x") - x, record.getDouble("y") - y) * map.getDouble("meters_per_unit"));
                matches.add(result);
            }
        }
        matches.sort((a, b) -> Double.compare(a.optDouble("distance"), b.optDouble("distance")));
        JSONArray results = new JSONArray();
        int limit = Integer.parseInt(query.getOrDefault("limit", "10"));
        for (int i = 0; i < Math.min(limit, matches.size()); i++) {
            results.put(matches.get(i));
        }
        send(exchange, results);
    }

    /**
     * A straight walk from the source to the destination's point, then arriving; when the
     * destination is on another map, a change of floor comes between (the walk goes to the point
     * under or over the destination).
     */
    private static void directions(HttpExchange exchange, JSONObject app, JSONObject config,
                                   Map<String, String> query) throws IOException, JSONException {
        String fromMap = query.getOrDefault("from_map_id", "");
        double fromX = Double.parseDouble(query.getOrDefault("from_x", "0"));
        double fromY = Double.parseDouble(query.getOrDefault("from_y", "0"));
        String toMap = query.get("to_map_id");
        String toName = "your destination";
        double toX = Double.parseDouble(query.getOrDefault("to_x", "0"));
        double toY = Double.parseDouble(query.getOrDefault("to_y", "0"));
        if (query.containsKey("to_placemark_id")) {
            JSONObject placemark = find(app.getJSONArray("placemarks"), "id", query.get("to_placemark_id"));
            if (placemark == null) {
                StubServer.send(exchange, 404, StubServer.error("unknown_placemark"));
                return;
            }
            toMap = placemark.getString("map_id");
            toX = placemark.getDouble("x");
            toY = placemark.getDouble("y");
            toName = placemark.optString("name", toName);
        }
        JSONObject map = app.getJSONObject("maps").optJSONObject(fromMap);
        JSONObject destinationMap = find(config.getJSONArray("maps"), "id", String.valueOf(toMap));
        if (map == null || destinationMap == null) {
            StubServer.send(exchange, 404, StubServer.error("unknown_map"));
            return;
        }
        JSONArray steps = new JSONArray();
        steps.put(step("Walk straight to " + (fromMap.equals(toMap) ? toName : "the lift"), "DirectionArrowStraight",
                Math.hypot(toX - fromX, toY - fromY) * map.getDouble("meters_per_unit"), fromMap));
        if (!fromMap.equals(toMap)) {
            steps.put(step("Take the lift to " + destinationMap.getString("name"), "DirectionArrowStraight", 0, toMap));
        }
        steps.put(step("Arrive at Your Destination", "DirectionsArrived", 0, toMap));
        StubServer.send(exchange, 200, new JSONObject().put("routes", new JSONArray().put(new JSONObject().put("steps", steps))));
    }

    private static JSONObject step(String instructions, String icon, double distance, String mapId) throws JSONException {
        return new JSONObject().put("instructions", instructions).put("icon", icon).put("distance", distance).put("map_id", mapId);
    }

    /** A parsed search query, checked against records. */
    static class Query {
        private static final Pattern TOKEN = Pattern.compile("\\(|\\)|[^\\s()]+");

        private final List<String> tokens = new ArrayList<>();
        private int position;
        private JSONObject record;

        Query(String text) {
            Matcher matcher = TOKEN.matcher(text);
            while (matcher.find()) {
                tokens.add(matcher.group());
            }
        }

        boolean matches(JSONObject record) {
            this.record = record;
            position = 0;
            return tokens.isEmpty() || or();
        }

        private boolean or() {
            boolean result = and();
            while (position < tokens.size() && tokens.get(position).equals("OR")) {
                position++;
                result |= and();
            }
            return result;
        }

        private boolean and() {
            boolean result = not();
            while (position < tokens.size() && !tokens.get(position).equals("OR") && !tokens.get(position).equals(")")) {
                if (tokens.get(position).equals("AND")) {
                    position++;
                }
                result &= not();
            }
            return result;
        }

        private boolean not() {
            if (tokens.get(position).equals("NOT")) {
                position++;
                return !not();
            }
            String token = tokens.get(position++);
            if (token.equals("(")) {
                boolean result = or();
                position++;
                return result;
            }
            return term(token);
        }

        private boolean term(String token) {
            Matcher field = Pattern.compile("([a-z_]+)[:=](.+)").matcher(token);
            if (field.matches()) {
                // A list field (a tag's tag_ids) matches when one of its values does.
                JSONArray values = record.optJSONArray(field.group(1));
                for (int i = 0; values != null && i < values.length(); i++) {
                    if (values.optString(i).equalsIgnoreCase(field.group(2))) {
                        return true;
                    }
                }
                return value(field.group(1)).equalsIgnoreCase(field.group(2));
            }
            String word = token.toLowerCase(Locale.ROOT);
            return record.optString("name").toLowerCase(Locale.ROOT).contains(word)
                    || record.optString("type_name").toLowerCase(Locale.ROOT).contains(word);
        }

        /** The record's value of the field, with the defaults of fields left out. */
        private String value(String field) {
            if (record.has(field)) {
                return String.valueOf(record.opt(field));
            }
            return String.valueOf(field.equals("is_searchable") || field.equals("is_map_published"));
        }
    }
}
