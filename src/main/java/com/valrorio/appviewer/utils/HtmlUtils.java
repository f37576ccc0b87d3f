/*
 * Wraps an HTML fragment in a complete page whose viewport meta sets the layout width to the
 * device width at scale 1, so a WebView shows it without zooming out.
 */
package com.valrorio.appviewer.utils;

import android.content.Context;

/** Prepares the HTML of descriptions for a WebView. */
public final class HtmlUtils {

    private HtmlUtils() {
    }

    /** The fragment as a whole page: device width, the system font, wrapping text and images that fit. */
    public static String prepare(Context context, String html) {
        // The fragment goes in unchanged between the body tags, and a null fragment is written as
        // the text null.
        return "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<style>body{margin:0;font-family:sans-serif;color:#212121;word-wrap:break-word}"
                + "img{max-width:100%;height:auto}</style></head><body>" + html + "</body></html>";
    }
}
