/*
 * Turns a TagBeacon into a map Marker. The constructor places it at the tag's last point, rounded
 * to whole map pixels, names it after the tag and gives it weight 3. getBitmap draws the tag icon
 * once into a square bitmap, which later calls reuse.
 */
package com.valrorio.meridian.tags;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.valrorio.meridian.R;
import com.valrorio.meridian.internal.util.Dev;
import com.valrorio.meridian.maps.Marker;

/**
 * A tag on the map, at the point where it was last placed (the map's origin when it has none),
 * named after it and drawn as the tag icon. Tags sit above the map's ordinary markers.
 */
public class TagMarker extends Marker {

    private static final int SIZE_DP = 32;

    private final TagBeacon tagBeacon;
    private final Activity activity;
    private Bitmap bitmap;

    public TagMarker(Activity activity, TagBeacon tagBeacon) {
        // pointOf falls back to (0, 0) when there is no location or point. A point of (10.6, 3.2)
        // becomes (11, 3).
        super(Math.round(pointOf(tagBeacon).x), Math.round(pointOf(tagBeacon).y));
        this.activity = activity;
        this.tagBeacon = tagBeacon;
        setName(tagBeacon.getName());
        setWeight(3.0f);
    }

    private static PointF pointOf(TagBeacon beacon) {
        return beacon.getLocation() != null && beacon.getLocation().getPoint() != null ? beacon.getLocation().getPoint() : new PointF();
    }

    public TagBeacon getTagBeacon() {
        return tagBeacon;
    }

    @Override
    public Bitmap getBitmap() {
        if (bitmap == null) {
            // SIZE_DP goes through Dev's dpToPix and is rounded to whole pixels. The icon is then
            // stretched over the full square.
            int size = Math.round(Dev.get().dpToPix(SIZE_DP));
            Drawable icon = ContextCompat.getDrawable(activity, R.drawable.mr_ic_tag2);
            bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            icon.setBounds(0, 0, size, size);
            icon.draw(new Canvas(bitmap));
        }
        return bitmap;
    }
}
