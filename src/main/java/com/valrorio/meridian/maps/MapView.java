/*
 * Shows a chosen map as a title over a scrollable list of its placemarks, fetched with one request
 * per setMap call. setMap clears the old list and cancels any earlier request. On success it fires
 * load finish, placemarks finish and render finish in that order; on failure it fires only load
 * fail. Markers and the route are only stored and read back, while updateLocation and
 * pickPlacemark relay straight to the listeners. dispose cancels loading but keeps markers and
 * placemarks.
 */
package com.valrorio.meridian.maps;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.editor.Placemark;
import com.valrorio.meridian.location.MeridianLocation;
import com.valrorio.meridian.location.MeridianOrientation;
import com.valrorio.meridian.maps.directions.Route;
import com.valrorio.meridian.requests.PlacemarksRequest;
import com.valrorio.meridian.util.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * STAND-IN for the map renderer, which is not rebuilt here (it draws the floor plans, the blue dot,
 * the markers and the route with the device's graphics). This plain view lets the map screen run:
 * it takes a map (MapInfo) and loads the map's placemarks from the server (PlacemarksRequest), then
 * reports the map loaded, its placemarks loaded and its render finished; it keeps the markers and
 * the route it is given, and hands the location it is given to its listener. It shows the map's
 * name over a list of its placemarks; tapping one reports the placemark picked.
 */
public class MapView extends FrameLayout {

    public interface MapEventListener {
        void onMapLoadStart();

        void onMapLoadFinish();

        void onMapLoadFail(Throwable throwable);

        void onLocationUpdated(MeridianLocation location);

        void onOrientationUpdated(MeridianOrientation orientation);

        void onMapTransformChange(Matrix transform);

        void onMapRenderFinish();

        void onPlacemarksLoadFinish();
    }

    /** Told of the placemark the user picks on the map. */
    public interface PlacemarkListener {
        void onPlacemarkPicked(Placemark placemark);
    }

    private final TextView title;
    private final LinearLayout placemarkList;
    private MapInfo map;
    private final List<Placemark> placemarks = new ArrayList<>();
    private final List<Marker> markers = new ArrayList<>();
    private Route route;
    private MapEventListener mapEventListener;
    private PlacemarkListener placemarkListener;
    private PlacemarksRequest request;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view tree is built in code: a vertical column with the title above a ScrollView
        // around the placemark list, so only the list scrolls.
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        title = new TextView(context);
        title.setTextSize(18);
        column.addView(title);
        placemarkList = new LinearLayout(context);
        placemarkList.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(placemarkList);
        column.addView(scroll);
        addView(column);
    }

    public void setMapEventListener(MapEventListener listener) {
        this.mapEventListener = listener;
    }

    public void setPlacemarkListener(PlacemarkListener listener) {
        this.placemarkListener = listener;
    }

    /** Shows the map: its placemarks are loaded afresh, and the listener hears how it goes. */
    public void setMap(final MapInfo map) {
        // Cancelling the earlier request keeps a slow reply for the previous map from adding its
        // placemarks to this one.
        if (request != null) {
            request.cancel();
        }
        this.map = map;
        placemarks.clear();
        // The title uses the same Group - Map form as the map screen's names, or the map name
        // alone when the group is null or empty.
        title.setText(Strings.isNullOrEmpty(map.getGroupName()) ? map.getName() : map.getGroupName() + " - " + map.getName());
        // The emptied list is shown at once, so the old map's rows disappear while loading.
        showPlacemarks();
        if (mapEventListener != null) {
            mapEventListener.onMapLoadStart();
        }
        request = new PlacemarksRequest(map.getKey());
        request.setListener(loaded -> {
            // Cleared first, so a dispose after success has nothing to cancel.
            request = null;
            placemarks.addAll(loaded);
            showPlacemarks();
            if (mapEventListener != null) {
                mapEventListener.onMapLoadFinish();
                // This order lets the screen record the placemarks before it retries pending
                // directions at render finish.
                mapEventListener.onPlacemarksLoadFinish();
                mapEventListener.onMapRenderFinish();
            }
        });
        request.setErrorListener(error -> {
            request = null;
            if (mapEventListener != null) {
                mapEventListener.onMapLoadFail(error);
            }
        });
        request.sendRequest();
    }

    public EditorKey getMapKey() {
        return map != null ? map.getKey() : null;
    }

    public List<Placemark> getPlacemarks() {
        // A read-only view of the live list, so later loads show through it.
        return Collections.unmodifiableList(placemarks);
    }

    public void addMarker(Marker marker) {
        markers.add(marker);
        // The marker is told its view when added and given null when removed; removing a marker
        // that is not held does nothing.
        marker.setMapView(this);
        invalidate();
    }

    public void removeMarker(Marker marker) {
        if (markers.remove(marker)) {
            marker.setMapView(null);
            invalidate();
        }
    }

    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    /** The route to show, or null for none. */
    public void setRoute(Route route) {
        this.route = route;
        invalidate();
    }

    public Route getRoute() {
        return route;
    }

    public void updateLocation(MeridianLocation location) {
        if (mapEventListener != null) {
            mapEventListener.onLocationUpdated(location);
        }
    }

    /** Reports the placemark picked, as a tap on it does. */
    public void pickPlacemark(Placemark placemark) {
        if (placemarkListener != null) {
            placemarkListener.onPlacemarkPicked(placemark);
        }
    }

    /** Stops loading; the map screen calls it when its view goes. */
    public void dispose() {
        if (request != null) {
            request.cancel();
            request = null;
        }
    }

    private void showPlacemarks() {
        placemarkList.removeAllViews();
        for (final Placemark placemark : placemarks) {
            TextView row = new TextView(getContext());
            // A placemark without a name shows its type name; when that is null too, the row is
            // empty.
            row.setText(placemark.getName() != null ? placemark.getName() : placemark.getTypeName());
            // The padding is 16 raw pixels on every side and is not scaled for screen density.
            row.setPadding(16, 16, 16, 16);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickPlacemark(placemark);
                }
            });
            placemarkList.addView(row);
        }
    }
}
