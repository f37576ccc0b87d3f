package com.valrorio.meridian.maps;

import androidx.fragment.app.Fragment;

import com.valrorio.meridian.editor.Placemark;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The map screen: the map view with the sheets over it. So far it holds only what the search sheet
 * reads from it, the placemark types of each loaded map with their counts, which the search sheet
 * offers as "show on floor" rows.
 */
public class MapSheetFragment extends Fragment {

    private static final Map<String, HashMap<String, PlacemarkCountTuple>> placemarkTypesByMap = new ConcurrentHashMap<>();

    /** How many placemarks of one type a map has, and the first of them. */
    public static class PlacemarkCountTuple {
        public int count;
        private final Placemark placemark;

        PlacemarkCountTuple(Placemark placemark) {
            this.placemark = placemark;
        }

        public Placemark getPlacemark() {
            return placemark;
        }
    }

    /** The map's placemark types by type name, or null when the map's placemarks are not loaded. */
    public static HashMap<String, PlacemarkCountTuple> getPlacemarkTypesForMap(String mapId) {
        return placemarkTypesByMap.get(mapId);
    }

    /** Records a map's placemarks as they load, counted by type name; those without one are left out. */
    public static void setPlacemarksForMap(String mapId, Collection<Placemark> placemarks) {
        HashMap<String, PlacemarkCountTuple> types = new HashMap<>();
        for (Placemark placemark : placemarks) {
            if (placemark.getTypeName() == null) {
                continue;
            }
            PlacemarkCountTuple tuple = types.get(placemark.getTypeName());
            if (tuple == null) {
                tuple = new PlacemarkCountTuple(placemark);
                types.put(placemark.getTypeName(), tuple);
            }
            tuple.count++;
        }
        placemarkTypesByMap.put(mapId, types);
    }
}
