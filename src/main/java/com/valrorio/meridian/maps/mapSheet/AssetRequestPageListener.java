/*
 * Collects the pages of the tag search that LocalSearchCallback chains after a local search,
 * appending to the list that the local search already filled. Once the search completes, it posts
 * that whole list in one results event. Each non-map result becomes a link labelled with its map's
 * name. Finding a result on the sheet's current map clears the shared "no results on this floor"
 * flag.
 */
package com.valrorio.meridian.maps.mapSheet;

import com.valrorio.meridian.maps.MapInfo;
import com.valrorio.meridian.requests.MeridianRequest;
import com.valrorio.meridian.search.SearchResponse;
import com.valrorio.meridian.search.SearchResult;
import com.valrorio.meridian.util.Strings;

class AssetRequestPageListener implements MeridianRequest.PageListener {
    final LocalSearchCallback callback;
    
    AssetRequestPageListener(LocalSearchCallback callback) {
        this.callback = callback;
    }
    
    public void handleResponse(SearchResponse searchResponse) {
        for (SearchResult sr : searchResponse.getResults()) {
            if (sr.getType() == SearchResult.ResultType.MAP) {
                continue;
            }
            Link link = Link.forSearchResult(sr);
            if (link.getMapKey() != null) {
                MapInfo mapInfo = this.callback.sheet.mapInfos.get(link.getMapKey().getId());
                if (mapInfo != null) {
                    // This only matters when the event asked for the floor notice; a hit on the
                    // sheet's own map clears the shared flag so the notice stays hidden.
                    if (this.callback.event.showNoResultsOnMap() && null != this.callback.sheet.mapKey && mapInfo.getKey().equals(this.callback.sheet.mapKey)) {
                        this.callback.showNoResultsOnMap[0] = false;
                    }
                    String mapName = mapInfo.getName();
                    // With a group name the label reads "group - map", for example "North Tower -
                    // Level 2".
                    if ( ! Strings.isNullOrEmpty(mapInfo.getGroupName()) ) {
                        mapName = mapInfo.getGroupName() + " - " + mapInfo.getName();
                    }
                    link.setMapInfo(mapName);
                }
            }
            // Facilities without a name of their own, whether empty or equal to their type name,
            // are dropped.
            if (link.isFacility() && (Strings.isNullOrEmpty(link.getName()) || link.getName().equals(link.getTypeName()))) {
                continue;
            }
            this.callback.results.add(link);
        }
    }

    @Override
    public void onResponse(Object response) {
        handleResponse((SearchResponse) response);
    }

    @Override
    public void onComplete() {
        // The notice is shown only if the event asked for it and no result from either search lay
        // on the sheet's map.
        SearchBottomSheet.SearchResultsEvent.forResultsWithFlag(this.callback.results, this.callback.sheet.query, this.callback.event.showNoResultsOnMap() && this.callback.showNoResultsOnMap[0]).post();
    }

}
