/*
 * Builds a paged call for an app's asset tags, optionally narrowed to one MAC, and parses each
 * page's results into TagBeacon objects. build wires the page and error listeners, so the base
 * class follows next cursors, hands over one list per page, and then calls onComplete.
 */
package com.valrorio.meridian.requests;

import android.net.Uri;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.tags.TagBeacon;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An app's (location's) asset tags with their last known place, or the one tag with the given MAC:
 * GET /api/apps/{app}/tags[?mac=] answers pages of {"results": [TagBeacon JSON...], "next": path or
 * null}, each handed to the page listener as a list.
 */
public class TagsRequest extends MeridianRequest<List<TagBeacon>> {

    private final EditorKey appKey;
    private final String tagMac;

    private TagsRequest(Builder builder) {
        this.appKey = builder.appKey;
        this.tagMac = builder.tagMac;
    }

    @Override
    protected String getPath() {
        // With no MAC set, the path has no query at all. A MAC is percent-encoded, so its colons
        // travel as %3A.
        return "/api/apps/" + Uri.encode(appKey.getId()) + "/tags" + (tagMac == null ? "" : "?mac=" + Uri.encode(tagMac));
    }

    @Override
    protected List<TagBeacon> parse(JSONObject response) throws JSONException {
        JSONArray results = response.getJSONArray("results");
        List<TagBeacon> beacons = new ArrayList<>();
        for (int i = 0; i < results.length(); i++) {
            // A result without an id, or with a location lacking map_id, x or y, makes
            // TagBeacon.fromJSON throw. That whole page then goes to the error listener as a parse
            // error.
            beacons.add(TagBeacon.fromJSON(results.getJSONObject(i)));
        }
        return beacons;
    }

    public static class Builder {
        private EditorKey appKey;
        /**
         * Stays null unless setTagMac is called, and null is what leaves the mac filter out of the
         * path.
         */
        private String tagMac;
        private PageListener<List<TagBeacon>> listener;
        private ErrorListener errorListener;

        public Builder setAppKey(EditorKey appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setTagMac(String tagMac) {
            this.tagMac = tagMac;
            return this;
        }

        public Builder setListener(PageListener<List<TagBeacon>> listener) {
            this.listener = listener;
            return this;
        }

        public Builder setErrorListener(ErrorListener errorListener) {
            this.errorListener = errorListener;
            return this;
        }

        public TagsRequest build() {
            TagsRequest request = new TagsRequest(this);
            request.setPageListener(listener);
            request.setErrorListener(errorListener);
            return request;
        }
    }
}
