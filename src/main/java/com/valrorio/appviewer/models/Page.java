/*
 * Builds one page from the server's JSON. The id is required, and a missing title gives an empty
 * string. A missing type or mode falls back to webpage and browser. Each entry of an optional
 * "slides" array becomes a Slide, kept in array order.
 */
package com.valrorio.appviewer.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of a location as the server sends it: a web page (opened in the browser or hosted) or a
 * slideshow of images with captions.
 */
public class Page {

    public enum Type {
        WEBPAGE, SLIDESHOW
    }

    private final String id;
    private final String title;
    private final Type type;
    private final Link.Mode mode;
    private final List<Slide> slides = new ArrayList<>();

    public Page(JSONObject json) throws JSONException {
        id = json.getString("id");
        title = json.optString("title");
        // The text is upper-cased before valueOf, so "slideshow" maps to SLIDESHOW. A value that
        // names no constant throws IllegalArgumentException, not JSONException.
        type = Type.valueOf(json.optString("type", "webpage").toUpperCase());
        mode = Link.Mode.valueOf(json.optString("mode", "browser").toUpperCase());
        JSONArray array = json.optJSONArray("slides");
        // The null check is part of the loop condition, so a page without a "slides" array keeps
        // an empty list.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject slide = array.getJSONObject(i);
            // Every slide needs an image_url, or getString throws. A slide without a caption key
            // gets a null caption.
            slides.add(new Slide(slide.getString("image_url"), slide.optString("caption", null)));
        }
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Type getType() {
        return type;
    }

    public Link.Mode getMode() {
        return mode;
    }

    public List<Slide> getSlides() {
        return slides;
    }
}
