/*
 * Static helpers that check and upgrade http URLs and turn an age in milliseconds into a
 * localised, pluralised phrase from the library's resources.
 */
package com.valrorio.meridian.internal.util;

import android.content.res.Resources;
import android.webkit.URLUtil;

import com.valrorio.meridian.R;

/** Small helpers for the URLs the map library is given. */
public class Misc {

    /** Whether the text is an http or https URL. */
    public static boolean isURLValid(String url) {
        // A null URL is rejected before URLUtil sees it, and other schemes such as ftp give false.
        return url != null && (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url));
    }

    /** The URL with an http scheme turned into https. */
    public static String getHttpsUrl(String url) {
        return URLUtil.isHttpUrl(url) ? "https://" + url.substring("http://".length()) : url;
    }

    /** How long ago, in words and in the largest whole unit ("3 minutes ago"); under a second: now. */
    public static String getFormattedAgeString(Resources resources, long ageMillis) {
        // Integer division truncates: 150000 ms is 150 seconds, which falls in the minutes branch
        // as 2; a negative age also lands in the under-a-second case.
        long seconds = ageMillis / 1000;
        if (seconds < 1) {
            return resources.getString(R.string.mr_age_now);
        } else if (seconds < 60) {
            return resources.getQuantityString(R.plurals.mr_age_seconds, (int) seconds, seconds);
        } else if (seconds < 3600) {
            return resources.getQuantityString(R.plurals.mr_age_minutes, (int) (seconds / 60), seconds / 60);
        } else if (seconds < 86400) {
            return resources.getQuantityString(R.plurals.mr_age_hours, (int) (seconds / 3600), seconds / 3600);
        }
        return resources.getQuantityString(R.plurals.mr_age_days, (int) (seconds / 86400), seconds / 86400);
    }
}
