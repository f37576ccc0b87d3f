/*
 * Static factories for events a sheet sends to its screen: closing reuses the map sheet's
 * BottomSheetEvent, while the empty state gets its own event type.
 */
package com.valrorio.appviewer.events;

import com.valrorio.meridian.maps.mapSheet.BaseEvent;
import com.valrorio.meridian.maps.mapSheet.BottomSheetEvent;

/** What a sheet asks of the screen around it. */
public final class UiEvents {

    private UiEvents() {
    }

    /** Closes the bottom sheet the sheet is in: the map screen hides it (BottomSheetEvent). */
    public static BottomSheetEvent closeSheet() {
        return BottomSheetEvent.hide();
    }

    /** Says whether the sheet has content (true) or shows nothing but its rows and title. */
    public static EmptyStateEvent setEmptyState(boolean hasContent) {
        return new EmptyStateEvent(hasContent);
    }

    /**
     * Its constructor is package-private, so code outside this package builds it through
     * setEmptyState.
     */
    public static class EmptyStateEvent extends BaseEvent {
        private final boolean hasContent;

        EmptyStateEvent(boolean hasContent) {
            this.hasContent = hasContent;
        }
    }
}
