package com.valrorio.appviewer.app;

import com.valrorio.meridian.editor.EditorKey;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The configuration of one location (an editor app) as the server sends it: its key and name,
 * whether it uses location sharing, and the features (SKUs) its organisation has bought.
 */
public class AppConfig {

    private final JSONObject json;
    private final EditorKey appKey;

    public AppConfig(JSONObject json) throws JSONException {
        this.json = json;
        this.appKey = EditorKey.forApp(json.getString("id"));
    }

    public JSONObject toJson() {
        return json;
    }

    public EditorKey getAppKey() {
        return appKey;
    }

    public String getName() {
        return json.optString("name");
    }

    public boolean isLocationSharingEnabled() {
        return json.optBoolean("location_sharing", false);
    }

    public boolean isLocationSharing() {
        return isLocationSharingEnabled();
    }

    public List<String> getSkus() {
        List<String> skus = new ArrayList<>();
        JSONArray array = json.optJSONArray("skus");
        for (int i = 0; array != null && i < array.length(); i++) {
            skus.add(array.optString(i));
        }
        return skus;
    }
}
