/*
 * Holds one slideshow image URL and its caption in final fields. Page builds these in the order of
 * its "slides" array.
 */
package com.valrorio.appviewer.models;

/** One image of a slideshow page, with its caption (null when it has none). */
public class Slide {

    private final String imageUrl;
    private final String caption;

    public Slide(String imageUrl, String caption) {
        this.imageUrl = imageUrl;
        this.caption = caption;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getCaption() {
        return caption;
    }
}
