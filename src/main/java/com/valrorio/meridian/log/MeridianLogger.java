/*
 * An immutable logger. forTag makes one without a feature and andFeature derives a copy with one;
 * every method passes the prefixed message to the matching android.util.Log level under the tag.
 */
package com.valrorio.meridian.log;

import android.util.Log;

/**
 * The map library's logger: writes to the Android log under a tag, with the feature the message
 * belongs to in front of it.
 */
public class MeridianLogger {

    public enum Feature {
        SEARCH, DIRECTIONS, TAGS, TRIGGERS
    }

    private final String tag;
    private final Feature feature;

    private MeridianLogger(String tag, Feature feature) {
        this.tag = tag;
        this.feature = feature;
    }

    public static MeridianLogger forTag(String tag) {
        return new MeridianLogger(tag, null);
    }

    /**
     * Returns a new logger and leaves this one unchanged, so one logger for a tag can hand out
     * copies for each feature.
     */
    public MeridianLogger andFeature(Feature feature) {
        return new MeridianLogger(tag, feature);
    }

    private String prefix(String message) {
        // Example: the feature SEARCH and the message "no results" give "[SEARCH] no results".
        return feature == null ? message : "[" + feature + "] " + message;
    }

    public void d(String message) {
        Log.d(tag, prefix(message));
    }

    public void d(String message, Throwable error) {
        Log.d(tag, prefix(message), error);
    }

    public void w(String message, Throwable error) {
        Log.w(tag, prefix(message), error);
    }

    /**
     * String.format uses the default locale. A call with a Throwable as the second argument goes
     * to w(String, Throwable), because Java prefers the overload without varargs.
     */
    public void w(String format, Object... args) {
        Log.w(tag, prefix(String.format(format, args)));
    }

    public void e(String message, Throwable error) {
        Log.e(tag, prefix(message), error);
    }

    public void e(String format, Object... args) {
        Log.e(tag, prefix(String.format(format, args)));
    }
}
