/*
 * A Glide app module that hands the registry a String source type, an InputStream data type and a
 * StringInputStreamLoader.Factory, keeps the default builder options, and returns false from
 * isManifestParsingEnabled so Glide skips modules declared in the manifest.
 */
package com.valrorio.appviewer.utils.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;

public class MeridianGlideConfig extends AppGlideModule {

	@Override
	public void registerComponents(Context context, Glide glide, Registry registry) {
		super.registerComponents(context, glide, registry);
		registry.o(String.class, InputStream.class, new StringInputStreamLoader.Factory());
	}

	@Override
	public void applyOptions(Context context, GlideBuilder builder) {
		super.applyOptions(context, builder);
	}

	@Override
	public boolean isManifestParsingEnabled() {
		return false;
	}
}
