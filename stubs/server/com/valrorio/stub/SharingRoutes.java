package com.valrorio.stub;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The stub server's location-sharing calls (stubs/server, for tests and local runs), starting from
 * stubs/data/sharing.json and keeping what later calls change. A sharing user signs each call with
 * HTTP Basic credentials (its key and password); a refused one gets 401 invalid_credentials with
 * the message "Invalid username/password".
 *
 * POST /api/sharing/users (create: full_name, password, photo_url), PUT and DELETE
 * /api/sharing/users/me, GET /api/sharing/friends, DELETE /api/sharing/friends/{key},
 * GET and POST /api/sharing/invites (POST: app, the location it is made in), POST
 * /api/sharing/invites/{key}/accept,
 * POST /api/sharing/location (map, app, x, y, timestamp: posting, so sharing) and
 * DELETE /api/sharing/location (sharing stops; the last location stays).
 */
class SharingRoutes implements StubServer.Routes {

    private Map<String, JSONObject> users;
    private Map<String, Set<String>> friends;
    private Map<String, JSONObject> invites;
    private String shareUrl;

    @Override
    public synchronized boolean handle(StubServer server, HttpExchange exchange, String method, String path,
                                       Map<String, String> query) throws IOException, JSONException {
        if (!path.startsWith("/api/sharing/")) {
            return false;
        }
        if (users == null) {
            load(server);
        }
        String[] parts = path.substring("/api/sharing/".length()).split("/");
        if ("POST".equals(method) && path.equals("/api/sharing/users")) {
            createUser(exchange, new JSONObject(StubServer.readBody(exchange)));
            return true;
        }
        JSONObject me = signedIn(exchange);
        if (me == null) {
            StubServer.send(exchange, 401, StubServer.error("invalid_credentials").put("message", "Invalid username/password"));
            return true;
        }
        String key = me.getString("key");
        // "GET friends", "PUT users/me", "DELETE friends/*", "POST invites/*/accept" ...
        String route = method + " " + parts[0];
        if (parts.length > 1) {
            route += parts[0].equals("users") ? "/" + parts[1] : "/*";
        }
        if (parts.length > 2) {
            route += "/" + parts[2];
        }
        switch (route) {
            case "PUT users/me":
                JSONObject changes = new JSONObject(StubServer.readBody(exchange));
                for (String field : new String[]{"full_name", "photo_url"}) {
                    if (changes.has(field)) {
                        me.put(field, changes.getString(field));
                    }
                }
                StubServer.send(exchange, 200, user(me));
                break;
            case "DELETE users/me":
                users.remove(key);
                for (String friend : friendsOf(key)) {
                    friendsOf(friend).remove(key);
                }
                friends.remove(key);
                invites.values().removeIf(invite -> invite.optString("from").equals(key));
                StubServer.send(exchange, 200, new JSONObject());
                break;
            case "GET friends":
                JSONArray results = new JSONArray();
                for (String friend : friendsOf(key)) {
                    results.put(friend(users.get(friend)));
                }
                StubServer.send(exchange, 200, new JSONObject().put("results", results));
                break;
            case "DELETE friends/*":
                if (!friendsOf(key).remove(parts[1])) {
                    StubServer.send(exchange, 404, StubServer.error("not_friends").put("message", "Not a friend"));
                    break;
                }
                friendsOf(parts[1]).remove(key);
                StubServer.send(exchange, 200, new JSONObject());
                break;
            case "GET invites":
                JSONArray mine = new JSONArray();
                for (JSONObject invite : invites.values()) {
                    if (invite.getString("from").equals(key)) {
                        mine.put(invite(invite));
                    }
                }
                StubServer.send(exchange, 200, new JSONObject().put("results", mine));
                break;
            case "POST invites":
                JSONObject created = new JSONObject().put("key", newKey("inv-")).put("from", key)
                        .put("app", new JSONObject(StubServer.readBody(exchange)).optString("app"));
                invites.put(created.getString("key"), created);
                StubServer.send(exchange, 200, invite(created));
                break;
            case "POST invites/*/accept":
                JSONObject invite = invites.get(parts[1]);
                if (invite == null) {
                    StubServer.send(exchange, 404, StubServer.error("invite_not_found").put("message", "No such invite"));
                } else {
                    invites.remove(parts[1]);
                    friendsOf(key).add(invite.getString("from"));
                    friendsOf(invite.getString("from")).add(key);
                    StubServer.send(exchange, 200, friend(users.get(invite.getString("from"))));
                }
                break;
            case "POST location":
                JSONObject fix = new JSONObject(StubServer.readBody(exchange));
                me.put("location", new JSONObject()
                        .put("map", fix.getString("map"))
                        .put("app", fix.optString("app"))
                        .put("x", fix.getDouble("x"))
                        .put("y", fix.getDouble("y"))
                        .put("timestamp", fix.getLong("timestamp")));
                me.put("sharing", true);
                StubServer.send(exchange, 200, new JSONObject());
                break;
            case "DELETE location":
                me.put("sharing", false);
                StubServer.send(exchange, 200, new JSONObject());
                break;
            default:
                StubServer.send(exchange, 404, StubServer.error("not_found"));
        }
        return true;
    }

    private void load(StubServer server) throws IOException, JSONException {
        JSONObject data = new JSONObject(server.read("sharing.json"));
        shareUrl = data.getString("share_url");
        users = new LinkedHashMap<>();
        friends = new LinkedHashMap<>();
        invites = new LinkedHashMap<>();
        JSONArray list = data.getJSONArray("users");
        for (int i = 0; i < list.length(); i++) {
            users.put(list.getJSONObject(i).getString("key"), list.getJSONObject(i));
        }
        JSONArray pairs = data.getJSONArray("friendships");
        for (int i = 0; i < pairs.length(); i++) {
            friendsOf(pairs.getJSONArray(i).getString(0)).add(pairs.getJSONArray(i).getString(1));
            friendsOf(pairs.getJSONArray(i).getString(1)).add(pairs.getJSONArray(i).getString(0));
        }
        JSONArray pending = data.getJSONArray("invites");
        for (int i = 0; i < pending.length(); i++) {
            invites.put(pending.getJSONObject(i).getString("key"), pending.getJSONObject(i));
        }
    }

    private void createUser(HttpExchange exchange, JSONObject body) throws IOException, JSONException {
        JSONObject user = new JSONObject()
                .put("key", newKey("sh-"))
                .put("full_name", body.getString("full_name"))
                .put("password", body.getString("password"))
                .put("photo_url", body.optString("photo_url"))
                .put("sharing", false);
        users.put(user.getString("key"), user);
        StubServer.send(exchange, 200, user(user));
    }

    /** The user of the Basic credentials, when the password is theirs. */
    private JSONObject signedIn(HttpExchange exchange) throws JSONException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return null;
        }
        String credentials;
        try {
            credentials = new String(Base64.getDecoder().decode(authorization.substring("Basic ".length())), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int colon = credentials.indexOf(':');
        JSONObject user = colon < 0 ? null : users.get(credentials.substring(0, colon));
        return user != null && user.getString("password").equals(credentials.substring(colon + 1)) ? user : null;
    }

    private Set<String> friendsOf(String key) {
        return friends.computeIfAbsent(key, k -> new LinkedHashSet<>());
    }

    private static JSONObject user(JSONObject user) throws JSONException {
        return new JSONObject()
                .put("key", user.getString("key"))
                .put("full_name", user.getString("full_name"))
                .put("photo_url", user.optString("photo_url"));
    }

    private static JSONObject friend(JSONObject user) throws JSONException {
        return user(user)
                .put("sharing", user.optBoolean("sharing"))
                .put("location", user.optJSONObject("location"));
    }

    private JSONObject invite(JSONObject invite) throws JSONException {
        return new JSONObject()
                .put("key", invite.getString("key"))
                .put("share_url", shareUrl.replace("{app}", invite.getString("app")).replace("{code}", invite.getString("key")));
    }

    private static String newKey(String prefix) {
        return prefix + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
    }
}
