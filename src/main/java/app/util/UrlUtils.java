/*
 * String helpers for URLs: switching http to https and pulling out the path segment that follows a
 * marker string.
 */
package app.util;

import com.valrorio.meridian.util.Strings;

public abstract class UrlUtils {

    public static String toHttps(String url) {
        if (!Strings.isNullOrEmpty(url)) {
            return url.replace("http://", "https://");
        }
        return url;
    }

    /**
     * Extracts the path segment after a provided identifying string
     */
    public static String extractPathSegment(String url, String afterString) {
        if (Strings.isNullOrEmpty(url) || Strings.isNullOrEmpty(afterString)) {
            return null;
        }
        // Does the string constant exist in the URL, with a segment after it
        if (url.contains(afterString) && url.indexOf(afterString) + afterString.length() < url.length()) {
            // Get the string after the constant
            String splitString = url.substring(
                    url.indexOf(afterString) + afterString.length() + 1);

            // If more path components come after the segment
            // i.e. "/nextSegment" is present
            if (splitString.contains("/")) {
                // Strip the trailing path component
                splitString = splitString.substring(0, splitString.indexOf("/"));
            }
            // Return the parsed segment
            return splitString;
        }
        // String is not in the url, or nothing follows it, return null
        return null;
    }
}
