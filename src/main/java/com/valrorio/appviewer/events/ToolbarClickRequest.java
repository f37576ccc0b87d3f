package com.valrorio.appviewer.events;

import com.valrorio.meridian.maps.mapSheet.BaseEvent;

/** The title area of the main screen's toolbar was tapped. */
public class ToolbarClickRequest extends BaseEvent {
}
