/*
 * Builds the GET path for one app's maps and turns the answer's results array into MapInfo
 * objects, in the order the server lists them. The base class sends it and hands the whole list to
 * its Listener.
 */
package com.valrorio.meridian.requests;

import android.net.Uri;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.maps.MapInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The maps (floors) of an app (location), lowest first: GET /api/apps/{app}/maps answers
 * {"results": [MapInfo JSON, ...]}.
 */
public class MapsRequest extends MeridianRequest<List<MapInfo>> {

    private final EditorKey appKey;

    public MapsRequest(EditorKey appKey) {
        this.appKey = appKey;
    }

    @Override
    protected String getPath() {
        // The app id is percent-encoded so that a slash or space in it stays inside one path
        // segment.
        return "/api/apps/" + Uri.encode(appKey.getId()) + "/maps";
    }

    @Override
    protected List<MapInfo> parse(JSONObject response) throws JSONException {
        JSONArray array = response.getJSONArray("results");
        List<MapInfo> maps = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            maps.add(MapInfo.fromJSON(array.getJSONObject(i), appKey));
        }
        return maps;
    }
}
