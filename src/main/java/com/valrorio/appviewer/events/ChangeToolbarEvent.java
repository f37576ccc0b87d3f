/*
 * Pairs a requested toolbar style with a visibility flag, where hiding overrides the style.
 */
package com.valrorio.appviewer.events;

import com.valrorio.meridian.maps.mapSheet.BaseEvent;

/** A screen asks the main screen for a toolbar style when it shows. */
public class ChangeToolbarEvent extends BaseEvent {

    public enum ToolbarStyle {
        SOLID,
        NO_TOOLBAR
    }

    private final ToolbarStyle style;
    /**
     * Defaults to true, so an event built only with a style reports that style.
     */
    private boolean visible = true;

    private ChangeToolbarEvent(ToolbarStyle style) {
        this.style = style;
    }

    /**
     * withStyle, style, forStyle and create all build the same event.
     */
    public static ChangeToolbarEvent withStyle(ToolbarStyle style) {
        return new ChangeToolbarEvent(style);
    }

    public static ChangeToolbarEvent style(ToolbarStyle style) {
        return withStyle(style);
    }

    public static ChangeToolbarEvent forStyle(ToolbarStyle style) {
        return withStyle(style);
    }

    public static ChangeToolbarEvent create(ToolbarStyle style) {
        return withStyle(style);
    }

    public ChangeToolbarEvent setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public ToolbarStyle getStyle() {
        // A hidden toolbar wins: SOLID with setVisible(false) reports NO_TOOLBAR.
        return visible ? style : ToolbarStyle.NO_TOOLBAR;
    }

    /** The drawer toggle shows with a visible toolbar. */
    public boolean isDrawerToggleEnabled() {
        // Same outcome as getStyle() != NO_TOOLBAR: SOLID and visible gives true, while SOLID
        // hidden or NO_TOOLBAR gives false.
        return visible && style != ToolbarStyle.NO_TOOLBAR;
    }
}
