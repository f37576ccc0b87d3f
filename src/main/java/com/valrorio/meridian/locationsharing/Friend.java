/*
 * An immutable friend record parsed from the server's friend JSON, which can also draw a
 * placeholder avatar from the friend's name.
 */
package com.valrorio.meridian.locationsharing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.Locale;

/**
 * A friend of the current sharing user: whether they share their location now, and where they
 * last posted it (null when they never did).
 */
public class Friend implements Serializable {

    private final String key;
    private final String fullName;
    private final String photoUrl;
    private final boolean sharing;
    private final Location location;

    public Friend(String key, String fullName, String photoUrl, boolean sharing, Location location) {
        this.key = key;
        this.fullName = fullName;
        this.photoUrl = photoUrl;
        this.sharing = sharing;
        this.location = location;
    }

    /**
     * A missing key, name or photo gives null, a missing "sharing" gives false, and a missing
     * "location" object gives a null location.
     */
    static Friend fromJSON(JSONObject json) {
        return new Friend(json.optString("key", null), json.optString("full_name", null),
                json.optString("photo_url", null), json.optBoolean("sharing"),
                Location.fromJSON(json.optJSONObject("location")));
    }

    public String getKey() {
        return key;
    }

    public String getFullName() {
        return fullName;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public boolean isSharing() {
        return sharing;
    }

    public Location getLocation() {
        return location;
    }

    /** A disc of the colour with the first letters of the first and last names in white. */
    public Bitmap getInitialsBitmap(float width, float height, float textSize, int color) {
        // The sizes are rounded and kept at 1 or more, since Bitmap.createBitmap rejects a zero
        // width or height.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, Math.round(width)), Math.max(1, Math.round(height)), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        // The disc's diameter is the smaller side, so a 100×60 bitmap gets a disc 60 across,
        // centred.
        canvas.drawCircle(width / 2, height / 2, Math.min(width, height) / 2, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        // The ascent is negative, so subtracting the mean of descent and ascent moves the baseline
        // down and centres the glyphs. With an ascent of -20 and a descent of 5, the baseline sits
        // 7.5 below the middle.
        canvas.drawText(getInitials(), width / 2, height / 2 - (paint.descent() + paint.ascent()) / 2, paint);
        return bitmap;
    }

    private String getInitials() {
        StringBuilder initials = new StringBuilder();
        // Trimming first keeps leading spaces from giving an empty first word; a blank or null
        // name gives no initials.
        String[] names = fullName == null ? new String[0] : fullName.trim().split("\\s+");
        if (names.length > 0 && !names[0].isEmpty()) {
            initials.append(names[0].charAt(0));
        }
        // Middle names are skipped: "first middle last" gives "FL", and a single word gives one
        // letter.
        if (names.length > 1) {
            initials.append(names[names.length - 1].charAt(0));
        }
        return initials.toString().toUpperCase(Locale.getDefault());
    }
}
