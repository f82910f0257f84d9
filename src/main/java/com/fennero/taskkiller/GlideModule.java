/*
 * Registers a Glide loader, built by AppIconLoaderFactory, that turns an ApplicationInfo into a
 * Drawable, so app icons can be loaded through Glide.
 */
package com.fennero.taskkiller;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;

@com.bumptech.glide.annotation.GlideModule
public class GlideModule extends com.bumptech.glide.module.AppGlideModule
{
    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry)
    {
        // prepend places this loader ahead of any already registered for the same types.
        registry.prepend(ApplicationInfo.class, Drawable.class, new AppIconLoaderFactory(context));
    }
}
