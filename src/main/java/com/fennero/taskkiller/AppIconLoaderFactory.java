/*
 * Tells Glide how to turn an ApplicationInfo into a Drawable. The factory builds an AppIconLoader,
 * whose buildLoadData pairs a cache key made from the ApplicationInfo with an AppIconFetcher that
 * does the load. The same Context passes from the factory into each loader and fetcher.
 */
package com.fennero.taskkiller;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

public class AppIconLoaderFactory implements ModelLoaderFactory<ApplicationInfo, Drawable> {
    private final Context context;

    AppIconLoaderFactory(Context context) {
        this.context = context;
    }

    @Override
    public void teardown() {
        // Do nothing.
    }

    @NonNull
    @Override
    public ModelLoader<ApplicationInfo, Drawable> build(@NonNull MultiModelLoaderFactory multiFactory) {
        // Each build call makes a new loader and none is kept, so teardown has nothing to release.
        return new AppIconLoader(context);
    }

    static class AppIconLoader implements ModelLoader<ApplicationInfo, Drawable> {
        private final Context context;

        public AppIconLoader(Context context) {
            this.context = context;
        }

        @Nullable
        @Override
        public ModelLoader.LoadData<Drawable> buildLoadData(
                @NonNull ApplicationInfo appInfo,
                int width,
                int height,
                @NonNull Options options) {
            // Width, height and options are ignored, so every requested size gets the same key and
            // the same kind of fetcher.
            return new ModelLoader.LoadData<Drawable>(
                    new ObjectKey(appInfo), new AppIconFetcher(context, appInfo));
        }

        @Override
        public boolean handles(@NonNull ApplicationInfo appInfo) {
            return true;
        }
    }
}
