/*
 * Lists the travel modes; DirectionsRequest sends the name in lower case and uses WALKING when
 * none is chosen.
 */
package com.valrorio.meridian.maps.directions;

/** How the route is travelled. */
public enum TransportType {
    WALKING
}
