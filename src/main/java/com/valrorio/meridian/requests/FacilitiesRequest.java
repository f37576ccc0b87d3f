/*
 * Fetches an app's facility kinds and turns each known entry into a Facility with its type, name,
 * colour and category. Entries are kept in reply order, and unknown types are skipped one at a
 * time, so a single unknown type does not end the parse.
 */
package com.valrorio.meridian.requests;

import android.graphics.Color;
import android.net.Uri;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.editor.Facility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The kinds of amenity an app (location) has, for the search sheet's tiles:
 * GET /api/apps/{app}/facilities answers {"results": [{"type": "restroom_men", "name", "color"
 * ("#RRGGBB"), "category"}, ...]}. Types this library does not know are left out.
 */
public class FacilitiesRequest extends MeridianRequest<List<Facility>> {

    private final EditorKey appKey;

    public FacilitiesRequest(EditorKey appKey) {
        this.appKey = appKey;
    }

    @Override
    protected String getPath() {
        return "/api/apps/" + Uri.encode(appKey.getId()) + "/facilities";
    }

    @Override
    protected List<Facility> parse(JSONObject response) throws JSONException {
        JSONArray array = response.getJSONArray("results");
        List<Facility> facilities = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            Facility facility = new Facility();
            try {
                // The type is converted to upper case before valueOf, so "restroom_men" looks up
                // RESTROOM_MEN. An unknown name throws IllegalArgumentException and the entry is
                // skipped; a missing type throws JSONException, which ends the whole parse.
                facility.setType(Facility.Type.valueOf(json.getString("type").toUpperCase(Locale.US)));
            } catch (IllegalArgumentException e) {
                continue;
            }
            // A missing name becomes an empty string, not null.
            facility.setName(json.optString("name"));
            // A missing colour uses a fixed fallback. A malformed one makes Color.parseColor throw
            // IllegalArgumentException, which is not caught here and ends the parse.
            facility.setColor(Color.parseColor(json.optString("color", "#757575")));
            facility.setCategory(json.optString("category", null));
            facilities.add(facility);
        }
        return facilities;
    }
}
