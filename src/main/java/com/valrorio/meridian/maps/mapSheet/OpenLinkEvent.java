/*
 * Built with link(...) and then optionally chained with fromSearch() and fromView(view); each of
 * these changes the same event and returns it. When they are not called, fromSearch stays false
 * and the view stays null.
 */
package com.valrorio.meridian.maps.mapSheet;

import android.view.View;

/**
 * Asks the map screen to open a link: show a placemark or tag, a list, or a sheet action. It may
 * say that the link comes from a search and which view was tapped.
 */
public class OpenLinkEvent extends BaseEvent {

    private final Link link;
    private boolean fromSearch;
    private View view;

    private OpenLinkEvent(Link link) {
        this.link = link;
    }

    public static OpenLinkEvent link(Link link) {
        return new OpenLinkEvent(link);
    }

    public OpenLinkEvent fromSearch() {
        this.fromSearch = true;
        return this;
    }

    public OpenLinkEvent fromView(View view) {
        this.view = view;
        return this;
    }

    public Link getLink() {
        return link;
    }
}
