/*
 * Carries a raw sheet state int, created through setState. The value is not checked, so any int is
 * passed on unchanged.
 */
package com.valrorio.meridian.maps.mapSheet;

/**
 * Tells the map screen which state a sheet has put itself in when it starts (the search and tag
 * sheets send 7).
 */
public class BottomSheetStateEvent extends BaseEvent {

    private final int state;

    private BottomSheetStateEvent(int state) {
        this.state = state;
    }

    public static BottomSheetStateEvent setState(int state) {
        return new BottomSheetStateEvent(state);
    }
}
