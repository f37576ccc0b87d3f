/*
 * Static helper only: navigateTo returns a new LinkEventPoster for the link, and nothing is posted
 * here.
 */
package com.valrorio.appviewer.events;

import com.valrorio.appviewer.models.Link;

/** Asks the main screen to open a link: the same event as LinkEventPoster, which it hears. */
public final class NavigationEvents {

    private NavigationEvents() {
    }

    public static LinkEventPoster navigateTo(Link link) {
        return LinkEventPoster.create(link);
    }
}
