/*
 * Wraps android.util.Log so every message goes out under one tag and, when a feature is set, with
 * that feature as a bracketed prefix. Loggers are immutable: getLogger gives one with no feature,
 * and withFeature returns a new logger with the same tag, leaving the original unchanged. Every
 * level goes through format, and the short names (d, e, f, forTag, forFeature) only forward to the
 * long ones.
 */
package com.valrorio.appviewer.utils.log;

import android.util.Log;

/**
 * The app's logger: a tag and a feature in front of android.util.Log. Messages with arguments are
 * formatted with String.format.
 */
public class WhitelabelLogger {

    public enum Feature {
        UI,
        REQUESTS,
        LOCATION_SHARING
    }

    private final String tag;
    private final Feature feature;

    private WhitelabelLogger(String tag, Feature feature) {
        this.tag = tag;
        this.feature = feature;
    }

    public static WhitelabelLogger getLogger(String tag) {
        return new WhitelabelLogger(tag, null);
    }

    public static WhitelabelLogger forTag(String tag) {
        return getLogger(tag);
    }

    public WhitelabelLogger withFeature(Feature feature) {
        return new WhitelabelLogger(tag, feature);
    }

    public WhitelabelLogger forFeature(Feature feature) {
        return withFeature(feature);
    }

    private String format(String msg, Object... args) {
        // With no arguments the message is used as it stands, so a lone % is printed rather than
        // parsed; with arguments, String.format throws when the pattern doesn't match them.
        // Example: feature REQUESTS with debug("got %d", 3) logs "[REQUESTS] got 3".
        String text = args == null || args.length == 0 ? msg : String.format(msg, args);
        return feature == null ? text : "[" + feature + "] " + text;
    }

    public void debug(String msg, Object... args) {
        Log.d(tag, format(msg, args));
    }

    public void d(String msg, Object... args) {
        debug(msg, args);
    }

    public void info(String msg, Object... args) {
        Log.i(tag, format(msg, args));
    }

    public void warn(String msg, Object... args) {
        Log.w(tag, format(msg, args));
    }

    /**
     * A call such as warn("x", ex) binds here rather than to the varargs overload, so the
     * throwable is logged with its stack trace and the message is not formatted.
     */
    public void warn(String msg, Throwable t) {
        Log.w(tag, format(msg), t);
    }

    public void error(String msg, Object... args) {
        Log.e(tag, format(msg, args));
    }

    public void error(String msg, Throwable t) {
        Log.e(tag, format(msg), t);
    }

    public void e(String msg, Object... args) {
        error(msg, args);
    }

    public void e(String msg, Throwable t) {
        error(msg, t);
    }

    public void f(String msg, Throwable t) {
        error(msg, t);
    }
}
