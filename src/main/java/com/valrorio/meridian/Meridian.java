/*
 * Holds one process-wide configuration object for the map library, created by init and fetched by
 * getShared, which throws until init has run. Other classes read its server URIs, token, headers
 * and location switches from it, and ask it which feature SKUs are on; Sku.showTags, for one, goes
 * through hasSku. The Volley request queue is built lazily from the application context and then
 * reused.
 */
package com.valrorio.meridian;

import android.content.Context;
import android.net.Uri;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The map library's shared configuration: the servers it talks to, the editor token and extra
 * headers its requests send, the features (SKUs) the current organisation has bought, and the
 * location settings.
 */
public class Meridian {

    public static final String SKU_MAPS = "maps";
    public static final String SKU_BLUE_DOT = "blue_dot";
    public static final String SKU_TAGS = "tags";

    private static final String SDK_VERSION = "9.2.0";
    private static final int SDK_VERSION_CODE = 90200;

    /**
     * Set once by init and never cleared, so every caller shares this instance for the life of the
     * process.
     */
    private static Meridian shared;

    private final Context context;
    private RequestQueue requestQueue;
    private Uri apiBaseUri;
    private Uri tagsBaseUri;
    private String editorToken;
    private Map<String, String> customHttpHeaders;
    /**
     * The set belongs to this object: setSkus replaces its contents, and lookups are exact,
     * case-sensitive string matches.
     */
    private final Set<String> skus = new HashSet<>();
    private boolean showTags;
    private boolean forceSimulatedLocation;
    private boolean gpsOnly;
    /**
     * The only location switch that starts on; the others start false.
     */
    private boolean useWifiLocation = true;

    private Meridian(Context context) {
        // The application context is kept rather than the caller's, so this static object does not
        // hold on to an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Creates the shared configuration once; MeridianApplication calls it before anything else.
     */
    public static Meridian init(Context context) {
        // Later calls return the first instance and ignore their context.
        if (shared == null) {
            shared = new Meridian(context);
        }
        return shared;
    }

    public static Meridian getShared() {
        if (shared == null) {
            throw new IllegalStateException("Meridian.init must be called first");
        }
        return shared;
    }

    public RequestQueue getRequestQueue() {
        // Created on the first call and reused, so all requests share one queue.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        return requestQueue;
    }

    public Uri getAPIBaseUri() {
        return apiBaseUri;
    }

    public void setAPIBaseUri(Uri apiBaseUri) {
        this.apiBaseUri = apiBaseUri;
    }

    public Uri getTagsBaseUri() {
        return tagsBaseUri;
    }

    public void setTagsBaseUri(Uri tagsBaseUri) {
        this.tagsBaseUri = tagsBaseUri;
    }

    public String getEditorToken() {
        return editorToken;
    }

    public void setEditorToken(String editorToken) {
        this.editorToken = editorToken;
    }

    public Map<String, String> getCustomHttpHeaders() {
        return customHttpHeaders;
    }

    public void setCustomHttpHeaders(Map<String, String> customHttpHeaders) {
        // The caller's map itself is kept, so later changes to it show up through the getter.
        this.customHttpHeaders = customHttpHeaders;
    }

    /**
     * The features bought by the organisation of the current location, as its configuration
     * lists them; an empty or null list grants none.
     */
    public void setSkus(Collection<String> skus) {
        // Cleared first, so each call replaces the earlier list rather than adding to it. Example:
        // setSkus(["maps"]) after ["maps", "tags"] leaves only maps, and hasSku("tags") turns
        // false.
        this.skus.clear();
        if (skus != null) {
            this.skus.addAll(skus);
        }
    }

    public boolean showMaps() {
        // True only when "maps" is in the last list given to setSkus.
        return skus.contains(SKU_MAPS);
    }

    public boolean showBlueDot() {
        return skus.contains(SKU_BLUE_DOT);
    }

    /** Whether the organisation has bought the feature (one of the SKU_ names). */
    public boolean hasSku(String sku) {
        return skus.contains(sku);
    }

    public boolean showUnpublishedMaps() {
        return false;
    }

    /**
     * The developer setting that shows tags on the map where the tags feature is bought.
     */
    public boolean showTags() {
        // Returns only the stored flag; whether tags are bought is answered separately by
        // Sku.showTags through hasSku.
        return showTags;
    }

    public void setShowTags(boolean showTags) {
        this.showTags = showTags;
    }

    public boolean shouldForceSimulatedLocation() {
        return forceSimulatedLocation;
    }

    public void setForceSimulatedLocation(boolean forceSimulatedLocation) {
        this.forceSimulatedLocation = forceSimulatedLocation;
    }

    public boolean isGPSOnly() {
        return gpsOnly;
    }

    public void supportGPSOnly(boolean gpsOnly) {
        this.gpsOnly = gpsOnly;
    }

    public boolean isUseWifiLocation() {
        return useWifiLocation;
    }

    public void setUseWifiLocation(Context context, boolean useWifiLocation) {
        this.useWifiLocation = useWifiLocation;
    }

    public String getSDKVersion() {
        return SDK_VERSION;
    }

    public int getSDKVersionCode() {
        return SDK_VERSION_CODE;
    }
}
