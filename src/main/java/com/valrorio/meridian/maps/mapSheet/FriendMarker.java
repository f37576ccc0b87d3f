/*
 * Map marker that places a friend at their location and shows their avatar, either a profile photo
 * fetched by URL or a bitmap of their initials. getBitmap returns a cached bitmap once one exists;
 * before that it posts a Glide load to the UI thread and returns null. The load's callback stores
 * the circle-cropped, scaled result in avatarBitmap and calls invalidate(true), so the next
 * getBitmap call returns it. The avatar size in dp also sets the marker's weight and whether it
 * can be selected.
 */
package com.valrorio.meridian.maps.mapSheet;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.valrorio.meridian.R;
import com.valrorio.meridian.internal.util.CropCircleTransformation;
import com.valrorio.meridian.internal.util.Dev;
import com.valrorio.meridian.internal.util.Misc;
import com.valrorio.meridian.locationsharing.Friend;
import com.valrorio.meridian.maps.Marker;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class FriendMarker extends Marker
{
    public static final int DEFAULT_SIZE_AVATAR_DP       = 40; // Default avatar size in dp
    /**
     * Sizes are in dp; any avatarSize at or above the large value counts as large both for the
     * weight in the constructor and for canBeSelected.
     */
    public static final int DEFAULT_LARGE_SIZE_AVATAR_DP = 60; // Large avatar size in dp

    private final Friend friend;
    private final int avatarSize;
    /**
     * Held weakly so the marker does not keep the activity alive; each load reads it again through
     * get() for runOnUiThread and the Glide context.
     */
    private final WeakReference<Activity> activityRef;
    /**
     * Null until a Glide callback fills it; after that getBitmap returns it without starting
     * another load.
     */
    private Bitmap avatarBitmap;

    /**
     * Uses the small default size, so the marker is selectable and gets the small weight.
     */
    public FriendMarker(Activity activity, Friend friend)
    {
        this(activity, friend, DEFAULT_SIZE_AVATAR_DP);
    }

    public FriendMarker(Activity activity, Friend friend, int avatarSize)
    {
        // The map position comes from the friend's location, truncated toward zero by intValue,
        // e.g. an x of 12.9 becomes 12.
        super(friend.getLocation().getX().intValue(), friend.getLocation().getY().intValue());
        this.friend = friend;
        this.avatarSize = avatarSize;
        this.activityRef = new WeakReference<>(activity);

        // Large markers (60 dp and up) get weight 3.1, all others 1.1; e.g. the default 40 dp
        // gives 1.1.
        final boolean isLarge = DEFAULT_LARGE_SIZE_AVATAR_DP <= avatarSize;
        setWeight(isLarge ? 3.1f : 1.1f);
        setName(friend.getFullName());
    }

    /**
     * Only avatars smaller than the large size can be selected, the same split the constructor
     * uses for the weight.
     */
    @Override
    public boolean canBeSelected() { return avatarSize < DEFAULT_LARGE_SIZE_AVATAR_DP; }

    @Override
    public Bitmap getBitmap()
    {
        // Cache hit once a load has finished; until then every call posts a fresh load request.
        if (avatarBitmap != null)
        {
            return avatarBitmap;
        }

        // Photo path: Glide fetches the URL returned by Misc.getHttpsUrl, center-crops it, applies
        // CropCircleTransformation with a 2 dp argument and decodes it at four times the avatar
        // size, e.g. 160 dp for a 40 dp avatar.
        if (Misc.isURLValid(friend.getPhotoUrl()))
        {
            // Yay! This user has a profile picture.
            activityRef.get().runOnUiThread(new Runnable()
            {
                @Override
                public void run() {
                    com.bumptech.glide.Glide.with(activityRef.get().getApplicationContext())
                            .asBitmap()
                            .load(Misc.getHttpsUrl(friend.getPhotoUrl()))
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

                                // Shrinks the fourfold download to avatarSize dp without bilinear
                                // filtering and caches it; invalidate(true) asks for a redraw that
                                // picks up the cached bitmap.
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

            // Nothing to draw yet; the avatar only appears after the asynchronous load has called
            // invalidate.
            return null;
        }
        else
        {
            // Dang! This user does not have a profile picture. Pulling out the initials.
            activityRef.get().runOnUiThread(new Runnable()
            {
                @Override
                public void run() {
                    Bitmap avatar = friend.getInitialsBitmap(
                            Dev.get().dpToPix(avatarSize),
                            Dev.get().dpToPix(avatarSize),
                            Dev.get().dpToPix(24.0f),
                            androidx.core.content.ContextCompat.getColor(activityRef.get().getApplicationContext(), R.color.mr_color_primary)
                    );
                    // Encodes the initials as PNG, a lossless format for which the quality value
                    // is ignored, so Glide can load the bytes and apply the same circle crop as
                    // for a photo.
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    avatar.compress(Bitmap.CompressFormat.PNG, 100, stream);

                    // Unlike the photo path, the target here is avatarSize itself rather than four
                    // times it, because the source bitmap was already drawn at that size.
                    com.bumptech.glide.Glide.with(activityRef.get().getApplicationContext())
                            .asBitmap()
                            .load(stream.toByteArray())
                            .transform(new CropCircleTransformation(
                                    com.bumptech.glide.Glide.get(activityRef.get().getApplicationContext()).getBitmapPool(), Dev.get().dpToPix(2.0f)))
                            .into(new CustomTarget<Bitmap>(
                                    Dev.get().dpToPix(avatarSize),
                                    Dev.get().dpToPix(avatarSize)
                            )
                            {
                                @Override
                                public void onLoadCleared(Drawable placeholder) {

                                }

                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                    applyScaledBitmap(resource, transition);
                                }

                                public void applyScaledBitmap(Bitmap resource, Transition<? super Bitmap> transition)
                                {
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

            return null;
        }
    }

    /**
     * Always false, whatever the avatar size.
     */
    @Override
    public boolean getCollision() {
        return false;
    }

    public Friend getFriend()
    {
        return this.friend;
    }

    /**
     * Key of the wrapped friend, read on each call rather than stored in the marker.
     */
    public String getFriendId()
    {
        return this.friend.getKey();
    }
}
