/*
 * Immutable request to move the bottom sheet. It is built only through four factories, each mapped
 * to a BottomSheetBehavior state; show and hide always animate, while the partial and full forms
 * let the caller choose. Receivers read the target through targetState.
 */
package com.valrorio.meridian.maps.mapSheet;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Asks the map screen to move its bottom sheet to a BottomSheetBehavior state: collapsed (show),
 * half expanded (showPartial), expanded (showFull) or hidden (hide), animated or not.
 */
public class BottomSheetEvent extends BaseEvent {

    private final int targetState;
    private final boolean animate;

    private BottomSheetEvent(int targetState, boolean animate) {
        this.targetState = targetState;
        this.animate = animate;
    }

    public static BottomSheetEvent show() {
        return new BottomSheetEvent(BottomSheetBehavior.STATE_COLLAPSED, true);
    }

    public static BottomSheetEvent showPartial(boolean animate) {
        return new BottomSheetEvent(BottomSheetBehavior.STATE_HALF_EXPANDED, animate);
    }

    public static BottomSheetEvent showFull(boolean animate) {
        return new BottomSheetEvent(BottomSheetBehavior.STATE_EXPANDED, animate);
    }

    public static BottomSheetEvent hide() {
        return new BottomSheetEvent(BottomSheetBehavior.STATE_HIDDEN, true);
    }

    public int targetState() {
        return targetState;
    }
}
