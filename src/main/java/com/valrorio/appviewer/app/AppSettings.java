/*
 * Wraps a location's configuration JSON and gives out two views of it, WhitelabelConfig and Theme.
 * Each view is built fresh on every call from the matching child object. The wrappers put an empty
 * object in place of a missing child, so every getter falls back to its default instead of
 * failing. The colour getters turn the stored text into colour ints with Color.parseColor.
 */
package com.valrorio.appviewer.app;

import android.graphics.Color;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import org.json.JSONObject;

/**
 * The white-label settings of a location, as its configuration carries them: "whitelabel" (the
 * terms of service the user must accept) and "theme" (colours). A missing part reads as empty.
 */
public class AppSettings {

    /**
     * Held by reference, so the getters always read the object's current content.
     */
    private final JSONObject json;

    /**
     * appConfig must be non-null, because every getter dereferences it.
     */
    public AppSettings(JSONObject appConfig) {
        this.json = appConfig;
    }

    public WhitelabelConfig getWhitelabelConfig() {
        return new WhitelabelConfig(json.optJSONObject("whitelabel"));
    }

    public Theme getTheme() {
        return new Theme(json.optJSONObject("theme"));
    }

    /** The settings as loaded, held while a location is loaded (none before). */
    public LiveData<JSONObject> getContent() {
        return new MutableLiveData<>(json);
    }

    public static class WhitelabelConfig {
        private final JSONObject json;

        WhitelabelConfig(JSONObject json) {
            this.json = json != null ? json : new JSONObject();
        }

        /** The terms file's path under the API base URI, or null when there are no terms. */
        public String getTermsOfServicePath() {
            // The null fallback is what makes an absent key come back as null rather than as an
            // empty string.
            return json.optString("terms_of_service_path", null);
        }
    }

    public static class Theme {
        private final JSONObject json;

        Theme(JSONObject json) {
            this.json = json != null ? json : new JSONObject();
        }

        /** The colour of text on the theme's bars; white unless "text_color" says otherwise. */
        public int getTextColor() {
            // Color.parseColor throws IllegalArgumentException when the stored text is not a
            // colour it recognises, so a bad value fails here instead of falling back to the
            // default.
            return Color.parseColor(json.optString("text_color", "#FFFFFF"));
        }

        /** The theme's main colour; the app's wl_color_primary unless "primary_color" says otherwise. */
        public int getPrimaryColor() {
            return Color.parseColor(json.optString("primary_color", "#1F5FA8"));
        }

        /** The colour of the theme's buttons; the app's wl_color_accent unless "accent_color" says otherwise. */
        public int getAccentColor() {
            return Color.parseColor(json.optString("accent_color", "#297BC0"));
        }
    }
}
