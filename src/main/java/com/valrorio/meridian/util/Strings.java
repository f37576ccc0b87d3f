/*
 * Null-safe emptiness check: true for null or zero length, false for a string of spaces.
 */
package com.valrorio.meridian.util;

public final class Strings {

    private Strings() {}

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
