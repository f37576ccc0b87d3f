/*
 * Holds no settings; getDefaultOptions returns a fresh empty instance, which the builder can put
 * in the fragment arguments as a Serializable.
 */
package com.valrorio.meridian.maps;

import java.io.Serializable;

/**
 * How the map screen shows the map. The stand-in map (MapView) has no display choices of its own,
 * so the defaults are all there is.
 */
public class MapOptions implements Serializable {

    public static MapOptions getDefaultOptions() {
        return new MapOptions();
    }
}
