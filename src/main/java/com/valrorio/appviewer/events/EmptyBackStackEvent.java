package com.valrorio.appviewer.events;

import com.valrorio.meridian.maps.mapSheet.BaseEvent;

/** Asks the main screen to pop its back stack to the screen under the tagged profile entry. */
public class EmptyBackStackEvent extends BaseEvent {
}
