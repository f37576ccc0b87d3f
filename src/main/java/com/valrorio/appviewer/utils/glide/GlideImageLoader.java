/*
 * Hands callers Glide's request manager for a context, so screens start image loads through one
 * helper.
 */
package com.valrorio.appviewer.utils.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/** Loads images with Glide for the screens. */
public final class GlideImageLoader {

    private GlideImageLoader() {
    }

    public static RequestManager with(Context context) {
        return Glide.with(context);
    }
}
