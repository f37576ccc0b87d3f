package com.valrorio.appviewer.events;

import com.valrorio.meridian.maps.mapSheet.BaseEvent;

/** The main screen's toolbar dropdown; its handler is still a stub. */
public class ToolbarDropdownEvent extends BaseEvent {
}
