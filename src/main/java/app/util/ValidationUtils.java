/*
 * Simple checks for email address and URL strings, both delegated to Android's built-in patterns
 * and URLUtil.
 */
package app.util;

import android.util.Patterns;
import android.webkit.URLUtil;

import com.valrorio.meridian.util.Strings;

public abstract class ValidationUtils {

    public static boolean isValidEmail(String toCheck) {
        // Null or empty input is rejected before the whole string is matched.
        return !Strings.isNullOrEmpty(toCheck)
                && Patterns.EMAIL_ADDRESS.matcher(toCheck).matches();
    }

    /**
     * Determines whether a URL is valid.
     *
     * This method has very little logic itself and just wraps the Android
     * library's URL validation code.
     */
    public static boolean isValidUrl(String toCheck) {
        return URLUtil.isValidUrl(toCheck);
    }
}
