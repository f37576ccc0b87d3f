/*
 * Tag marker that replaces the standard tag icon with a circular image from the tag beacon's URL
 * or, for large sizes with no image, with the tag vector icon drawn at the avatar size. Both
 * replacements are built on the UI thread, stored in avatarBitmap and followed by
 * invalidate(true); until then getBitmap falls back to the TagMarker bitmap. Small markers without
 * an image always use that standard bitmap. The avatar size also decides whether the marker can be
 * selected and, when large, its weight.
 */
package com.valrorio.meridian.maps.mapSheet;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;

import com.valrorio.meridian.R;
import com.valrorio.meridian.internal.util.CropCircleTransformation;
import com.valrorio.meridian.internal.util.Dev;
import com.valrorio.meridian.internal.util.Misc;
import com.valrorio.meridian.tags.TagBeacon;
import com.valrorio.meridian.tags.TagMarker;

import java.lang.ref.WeakReference;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * TagMarker that draws the tag's image as a circular avatar, or a large tag icon.
 */
public class ImageTagMarker extends TagMarker
{
    public static final int SIZE_AVATAR_DP       = 40; // Default avatar size in dp
    /**
     * Same dp thresholds as the friend marker: an avatarSize of 60 dp or more is treated as large.
     */
    public static final int LARGE_SIZE_AVATAR_DP = 60; // Large avatar size in dp

    private final int avatarSize;
    /**
     * Weak so the marker does not keep the activity alive; read again through get() inside each
     * posted task.
     */
    private final WeakReference<Activity> activityRef;
    /**
     * Null until the image or the large icon has been built; once set, getBitmap returns it
     * immediately.
     */
    private Bitmap avatarBitmap;

    /**
     * The default 40 dp size keeps whatever weight TagMarker sets and leaves the marker
     * selectable.
     */
    public ImageTagMarker(Activity activity, TagBeacon tagBeacon) {
        super(activity, tagBeacon);
        avatarSize = SIZE_AVATAR_DP;
        this.activityRef = new WeakReference<>(activity);
    }

    /**
     * Only sizes of 60 dp or more override the inherited weight, with 3.1; e.g. 50 keeps it and 60
     * gets 3.1.
     */
    public ImageTagMarker(Activity activity, TagBeacon tagBeacon, int size) {
        super(activity, tagBeacon);
        avatarSize = size;
        if (size >= LARGE_SIZE_AVATAR_DP) {
            setWeight(3.1f);
        }
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public boolean canBeSelected() { return avatarSize < LARGE_SIZE_AVATAR_DP; }

    @Override
    public Bitmap getBitmap()
    {
        if (avatarBitmap != null)
        {
            return avatarBitmap;
        }

        // Read on every uncached call, so the choice of path is made fresh each time the cache is
        // still empty.
        final String imageUrl = super.getTagBeacon().getImageURL();

        // Image path: the same Glide pipeline as for friends, decoded at four times avatarSize and
        // then scaled down, while the method falls through to the standard bitmap meanwhile.
        if (Misc.isURLValid(imageUrl))
        {
            // The tag has an image.
            activityRef.get().runOnUiThread(new Runnable()
            {
                @Override
                public void run() {
                    com.bumptech.glide.Glide.with(activityRef.get().getApplicationContext())
                            .asBitmap()
                            .load(Misc.getHttpsUrl(imageUrl))
                            .centerCrop()
                            .transform(new CropCircleTransformation(
                                    com.bumptech.glide.Glide.get(activityRef.get().getApplicationContext()).getBitmapPool(),Dev
                                    .get().dpToPix(2.0f)))
                            .into(new CustomTarget<Bitmap>(
                                    Math.round(Dev.get().dpToPix(avatarSize * 4)),
                                    Math.round(Dev.get().dpToPix(avatarSize * 4))
                            )
                            {
                                @Override
                                public void onLoadCleared(Drawable placeholder) {

                                }

                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                    applyScaledBitmap(resource, transition);
                                }

                                // Downscales to avatarSize dp, caches the result and requests a
                                // redraw so the next getBitmap returns the image.
                                public void applyScaledBitmap(Bitmap resource, Transition<? super Bitmap> transition) {
                                    // Scale the Avatar to the desired size
                                    avatarBitmap = Bitmap.createScaledBitmap(
                                            resource,
                                            Math.round(Dev.get().dpToPix(avatarSize)),
                                            Math.round(Dev.get().dpToPix(avatarSize)),
                                            false);
                                    invalidate(true);
                                }
                            });
                }

            });
        }
        else if (avatarSize < LARGE_SIZE_AVATAR_DP)
        {
            // Not the large avatar. Use the standard
            return super.getBitmap();
        }
        else
        {
            // Large marker with no image: renders the tag vector icon at avatarSize dp instead of
            // using the standard bitmap.
            activityRef.get().runOnUiThread(new Runnable()
            {
                @Override
                public void run() {
                    // Creating a large Bitmap of the default marker drawable at the size set by avatarSize
                    VectorDrawable drawable = (VectorDrawable) androidx.core.content.ContextCompat.getDrawable(activityRef.get().
                            getApplicationContext(), R.drawable.mr_ic_tag_vector);

                    // ARGB_8888 keeps the transparent areas around the icon.
                    Bitmap bmp = Bitmap.createBitmap(
                            Math.round(Dev.get().dpToPix(avatarSize)),
                            Math.round(Dev.get().dpToPix(avatarSize)),
                            Bitmap.Config.ARGB_8888
                    );

                    Canvas canvas = new Canvas(bmp);
                    // Bounds must cover the whole bitmap, because a drawable's bounds start empty
                    // and it would otherwise draw nothing.
                    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    drawable.draw(canvas);

                    avatarBitmap = bmp;
                    invalidate(true);
                }
            });
        }

        // Reached by the image and large-icon paths while their work is pending, so the standard
        // tag bitmap shows until invalidate triggers a redraw.
        return super.getBitmap();
    }

    /**
     * Always false, as for the friend marker.
     */
    @Override
    public boolean getCollision() {
        return false;
    }
}
