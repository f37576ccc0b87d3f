/*
 * Builds the GET path for the placemarks of one map, whose parent key is its app, and parses the
 * results array into Placemark objects in server order.
 */
package com.valrorio.meridian.requests;

import android.net.Uri;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.editor.Placemark;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The placemarks of one map: GET /api/apps/{app}/maps/{map}/placemarks answers
 * {"results": [Placemark JSON, ...]}.
 */
public class PlacemarksRequest extends MeridianRequest<List<Placemark>> {

    private final EditorKey mapKey;

    public PlacemarksRequest(EditorKey mapKey) {
        this.mapKey = mapKey;
    }

    @Override
    protected String getPath() {
        // Both ids are percent-encoded as separate path segments. The map key must have a parent,
        // since the app id is read from it.
        return "/api/apps/" + Uri.encode(mapKey.getParent().getId()) + "/maps/" + Uri.encode(mapKey.getId()) + "/placemarks";
    }

    @Override
    protected List<Placemark> parse(JSONObject response) throws JSONException {
        JSONArray array = response.getJSONArray("results");
        List<Placemark> placemarks = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // Each placemark is given the app key, not the map key.
            placemarks.add(Placemark.fromJSON(array.getJSONObject(i), mapKey.getParent()));
        }
        return placemarks;
    }
}
