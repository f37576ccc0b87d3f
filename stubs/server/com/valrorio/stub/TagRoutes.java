package com.valrorio.stub;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The stub server's tag calls (stubs/server), from the tracking state in StubTags:
 * GET /api/apps/{id}/tags[?mac=] (signed in) answers the location's tags, or the one with that
 * MAC, with their last known place, {"results": [...], "next": null};
 * GET /images/tags/{tag id}.png answers the tag's picture, a square of its image_color.
 */
class TagRoutes implements StubServer.Routes {

    @Override
    public boolean handle(StubServer server, HttpExchange exchange, String method, String path,
                          Map<String, String> query) throws IOException, JSONException {
        String[] parts = path.split("/");
        if ("GET".equals(method) && parts.length == 5 && path.startsWith("/api/apps/") && "tags".equals(parts[4])) {
            if (server.signedInUser(exchange) == null) {
                StubServer.send(exchange, 401, StubServer.error("unauthorized"));
                return true;
            }
            StubTags tags = StubTags.get(server);
            JSONArray results = new JSONArray();
            for (StubTags.Tag tag : tags.onMap(parts[3], "")) {
                if (!query.containsKey("mac") || tag.mac().equalsIgnoreCase(query.get("mac"))) {
                    results.put(tags.json(tag));
                }
            }
            StubServer.send(exchange, 200, new JSONObject().put("results", results).put("next", JSONObject.NULL));
            return true;
        }
        if ("GET".equals(method) && path.startsWith("/images/tags/") && path.endsWith(".png")) {
            String id = path.substring("/images/tags/".length(), path.length() - ".png".length());
            for (StubTags.Tag tag : StubTags.get(server).tags) {
                if (tag.data.optString("id").equals(id) && !tag.data.isNull("image_color")) {
                    picture(exchange, Color.decode(tag.data.getString("image_color")));
                    return true;
                }
            }
            StubServer.send(exchange, 404, StubServer.error("not_found"));
            return true;
        }
        return false;
    }

    static void picture(HttpExchange exchange, Color color) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        try (OutputStream out = exchange.getResponseBody()) {
            png.writeTo(out);
        }
    }
}
