/*
 * A Glide BitmapTransformation that crops the loaded bitmap to a circle with Glide's own helper
 * and, when the border is positive, strokes a white ring just inside the circle's edge. equals,
 * hashCode and updateDiskCacheKey all depend on borderPx, which lets Glide tell instances apart
 * when it caches transformed images.
 */
package com.valrorio.meridian.internal.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * A Glide transformation that crops the image to a circle and rings it with a white border of the
 * given width in pixels (the markers' avatars).
 */
public class CropCircleTransformation extends BitmapTransformation {

    /**
     * Mixed into the hash code and the disk cache key, so this transformation's cached results
     * differ from those of other transformations.
     */
    private static final String ID = "com.valrorio.meridian.internal.util.CropCircleTransformation";

    private final float borderPx;

    public CropCircleTransformation(BitmapPool pool, float borderPx) {
        this.borderPx = borderPx;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap circle = TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight);
        // A border of 0 or less returns the plain circle crop.
        if (borderPx > 0) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(borderPx);
            paint.setColor(Color.WHITE);
            float radius = Math.min(circle.getWidth(), circle.getHeight()) / 2f;
            // A stroke is centred on its path, so stroking at radius minus half the border keeps
            // the whole ring inside the circle. Example: a 100px circle with a 4px border is
            // stroked at radius 48 and covers 46 to 50.
            new Canvas(circle).drawCircle(circle.getWidth() / 2f, circle.getHeight() / 2f, radius - borderPx / 2, paint);
        }
        return circle;
    }

    @Override
    public boolean equals(Object o) {
        // Instances with the same border are equal, so Glide can reuse results between them.
        return o instanceof CropCircleTransformation && ((CropCircleTransformation) o).borderPx == borderPx;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + Float.floatToIntBits(borderPx);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The border is part of the disk cache key, so an image cached with one border width is
        // not served for another.
        messageDigest.update((ID + borderPx).getBytes(StandardCharsets.UTF_8));
    }
}
