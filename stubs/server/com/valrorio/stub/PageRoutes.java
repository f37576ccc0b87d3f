/*
 * Serves a page's slides as captions with image_url links to /images/pages/{page}/{n}.png; that
 * picture path looks the page up in any app and answers a square of the nth slide's image_color.
 * Keys of pages.json that start with an underscore are skipped, and a path it does not own returns
 * false.
 */
package com.valrorio.stub;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

/**
 * The stub server's slideshow pages (stubs/server), from stubs/data/pages.json:
 * GET /api/apps/{app}/pages/{page} (signed-in caller): the page with its slides, each slide's
 * image_url pointing at GET /images/pages/{page}/{n}.png, a square of the slide's image_color.
 * An unknown app or page is 404.
 */
class PageRoutes implements StubServer.Routes {

    @Override
    public boolean handle(StubServer server, HttpExchange exchange, String method, String path,
                          Map<String, String> query) throws IOException, JSONException {
        String[] parts = path.split("/");
        if (!"GET".equals(method)) {
            return false;
        }
        if (parts.length == 5 && path.startsWith("/images/pages/") && parts[4].endsWith(".png")) {
            JSONObject page = find(server, null, parts[3]);
            int index = Integer.parseInt(parts[4].substring(0, parts[4].length() - ".png".length()));
            if (page == null || index < 0 || index >= page.getJSONArray("slides").length()) {
                StubServer.send(exchange, 404, StubServer.error("not_found"));
            } else {
                TagRoutes.picture(exchange, Color.decode(page.getJSONArray("slides").getJSONObject(index).getString("image_color")));
            }
            return true;
        }
        if (parts.length != 6 || !path.startsWith("/api/apps/") || !"pages".equals(parts[4])) {
            return false;
        }
        if (server.signedInUser(exchange) == null) {
            StubServer.send(exchange, 401, StubServer.error("unauthorized"));
            return true;
        }
        JSONObject page = find(server, parts[3], parts[5]);
        if (page == null) {
            StubServer.send(exchange, 404, StubServer.error("unknown_page"));
            return true;
        }
        JSONArray slides = new JSONArray();
        for (int i = 0; i < page.getJSONArray("slides").length(); i++) {
            JSONObject slide = page.getJSONArray("slides").getJSONObject(i);
            slides.put(new JSONObject()
                    .put("caption", slide.getString("caption"))
                    .put("image_url", server.getBaseUrl() + "/images/pages/" + page.getString("id") + "/" + i + ".png"));
        }
        StubServer.send(exchange, 200, new JSONObject(page.toString()).put("slides", slides));
        return true;
    }

    /** The page of that id, of the app (any app when appId is null), or null. */
    private static JSONObject find(StubServer server, String appId, String pageId) throws IOException, JSONException {
        JSONObject data = new JSONObject(server.read("pages.json"));
        for (Iterator<String> apps = data.keys(); apps.hasNext(); ) {
            String app = apps.next();
            if (app.startsWith("_") || (appId != null && !app.equals(appId))) {
                continue;
            }
            JSONArray pages = data.getJSONArray(app);
            for (int i = 0; i < pages.length(); i++) {
                if (pages.getJSONObject(i).getString("id").equals(pageId)) {
                    return pages.getJSONObject(i);
                }
            }
        }
        return null;
    }
}
