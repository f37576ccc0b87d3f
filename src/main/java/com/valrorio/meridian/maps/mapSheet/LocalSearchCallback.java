/*
 * Turns the results of a location-based placemark search into links, then chains a tag search for
 * the same query. The tag search's listeners append to the same list and report the whole set. The
 * list and the one-element flag array are shared with AssetRequestPageListener and
 * AssetRequestErrorListener, so on this path placemark links come before tag links in the posted
 * results.
 */
package com.valrorio.meridian.maps.mapSheet;

import com.valrorio.meridian.maps.MapInfo;
import com.valrorio.meridian.maps.SearchEvent;
import com.valrorio.meridian.requests.SearchRequest;
import com.valrorio.meridian.search.LocalSearch;
import com.valrorio.meridian.search.LocalSearchResponse;
import com.valrorio.meridian.search.LocalSearchResult;
import com.valrorio.meridian.util.Strings;

import java.util.List;

class LocalSearchCallback implements LocalSearch.LocalSearchListener {
    final SearchBottomSheet sheet;
    final SearchEvent event;
    /**
     * One-element array so the listeners of both searches can clear the same flag; onSearchEvent
     * starts it as true, and it becomes false once any result lies on the sheet's current map.
     */
    final boolean[] showNoResultsOnMap;
    final List results;
    
    LocalSearchCallback(SearchBottomSheet sheetObj, SearchEvent event, boolean[] showNoResultsOnMap, List results) {
        this.sheet = sheetObj;
        this.event = event;
        this.showNoResultsOnMap = showNoResultsOnMap;
        this.results = results;
    }
    
    @Override
    public void onSearchComplete(LocalSearchResponse localSearchResponse) {
        for (LocalSearchResult result : localSearchResponse.getResults()) {
            // Results without a placemark are skipped; a placemark whose key has no parent keeps a
            // null map label.
            if (result.getPlacemark() != null) {
                String mapInfoStr = null;
                if (result.getPlacemark().getKey() != null && result.getPlacemark().getKey().getParent() != null) {
                    MapInfo mapInfo = sheet.mapInfos.get(result.getPlacemark().getKey().getParent().getId());
                    if (mapInfo != null) {
                        if (this.event.showNoResultsOnMap() && null != sheet.mapKey && mapInfo.getKey().equals(sheet.mapKey)) {
                            this.showNoResultsOnMap[0] = false;
                        }
                        mapInfoStr = mapInfo.getName();
                        if (!Strings.isNullOrEmpty(mapInfo.getGroupName())) {
                            mapInfoStr = mapInfo.getGroupName() + " - " + mapInfo.getName();
                        }
                    }
                }
                results.add(Link.fromAmenitiesPlacemark(result.getPlacemark(), result.getDistance(), mapInfoStr));
            }
        }
        // The request is stored on the sheet so a later search or cancelRequests can cancel it;
        // the query keeps asset beacons that are not control tags and all beacon tags.
        sheet.assetRequest = new SearchRequest.Builder()
                .setAppKey(sheet.mapKey.getParent())
                .setQuery("(" + sheet.query + ") AND ((kind:assetbeacon AND NOT is_control_tag:true) OR kind:beacontag)")
                .setLimit(50)
                .setListener((new AssetRequestPageListener(this)))
                .setErrorListener((new AssetRequestErrorListener(this)))
                .build();
        sheet.assetRequest.sendRequest();
    }

    @Override
    public void onSearchError(Throwable error) {
        SearchBottomSheet.logger.d("local search error: " + error);
        // Reports no results rather than leaving the sheet loading; in this case the tag search is
        // never started.
        SearchBottomSheet.SearchResultsEvent.forResults(null, sheet.query).post();
    }
}
