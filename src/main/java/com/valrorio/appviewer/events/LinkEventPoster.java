/*
 * Wraps the Link to open plus an optional view; create and forLink build the same event.
 */
package com.valrorio.appviewer.events;

import android.view.View;

import com.valrorio.appviewer.models.Link;
import com.valrorio.meridian.maps.mapSheet.BaseEvent;

/** Asks the main screen to open a link; the view, when there is one, is where the reveal starts. */
public class LinkEventPoster extends BaseEvent {

    /**
     * Fixed at construction, with no null check.
     */
    private final Link link;
    private View view;

    private LinkEventPoster(Link link) {
        this.link = link;
    }

    public static LinkEventPoster create(Link link) {
        return new LinkEventPoster(link);
    }

    public static LinkEventPoster forLink(Link link) {
        return create(link);
    }

    public Link getLink() {
        return link;
    }

    public View getView() {
        return view;
    }
}
