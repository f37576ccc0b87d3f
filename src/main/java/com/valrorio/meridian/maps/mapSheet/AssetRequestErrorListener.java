/*
 * When the tag search chained after a local search fails, logs the error and still posts the
 * placemark links already gathered, with the sheet's query, so the sheet stops loading.
 */
package com.valrorio.meridian.maps.mapSheet;

import com.valrorio.meridian.requests.MeridianRequest;

class AssetRequestErrorListener implements MeridianRequest.ErrorListener {
    final LocalSearchCallback callback;
    
    AssetRequestErrorListener(LocalSearchCallback callback) {
        this.callback = callback;
    }
    
    @Override
    public void onError(Throwable error) {
        SearchBottomSheet.logger.d("Error", error);
        SearchBottomSheet.SearchResultsEvent.forResults(this.callback.results, this.callback.sheet.query).post();
    }
}
