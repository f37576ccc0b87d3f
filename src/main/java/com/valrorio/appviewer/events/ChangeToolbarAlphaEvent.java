package com.valrorio.appviewer.events;

import com.valrorio.meridian.maps.mapSheet.BaseEvent;

/** A change of the main screen's toolbar transparency; its handler is still a stub. */
public class ChangeToolbarAlphaEvent extends BaseEvent {
}
