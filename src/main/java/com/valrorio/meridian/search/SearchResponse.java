/*
 * Parses one search page's results array into SearchResult objects, passing the app key down so
 * that map ids become keys under that app. Any bad hit makes fromJSON throw, so a page is parsed
 * whole or not at all. The next cursor is left to the request that follows it.
 */
package com.valrorio.meridian.search;

import com.valrorio.meridian.editor.EditorKey;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a server search: {"results": [SearchResult...], "next": path of the next page or
 * null}.
 */
public class SearchResponse {

    private final List<SearchResult> results;

    private SearchResponse(List<SearchResult> results) {
        this.results = results;
    }

    public static SearchResponse fromJSON(JSONObject json, EditorKey appKey) throws JSONException {
        JSONArray array = json.getJSONArray("results");
        List<SearchResult> results = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            results.add(SearchResult.fromJSON(array.getJSONObject(i), appKey));
        }
        return new SearchResponse(results);
    }

    public List<SearchResult> getResults() {
        return results;
    }
}
