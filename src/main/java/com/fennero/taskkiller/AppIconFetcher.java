/*
 * Supplies an app's icon to Glide. When Glide calls loadData, it asks the PackageManager for the
 * icon of the stored ApplicationInfo and hands the result straight to the callback.
 */
package com.fennero.taskkiller;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;

/**
 * Fetches an application's icon using {@link PackageManager#getApplicationIcon}.
 */
public class AppIconFetcher implements DataFetcher<Drawable> {
    private final ApplicationInfo appInfo;
    private final Context context;

    public AppIconFetcher(Context context, ApplicationInfo appInfo) {
        this.appInfo = appInfo;
        this.context = context;
    }

    @Override
    public void loadData(
            @NonNull Priority priority,
            @NonNull DataFetcher.DataCallback<? super Drawable> callback) {
        // Runs synchronously on whatever thread Glide calls it from; this method never calls
        // onLoadFailed on the callback.
        PackageManager pm = context.getPackageManager();
        Drawable d = pm.getApplicationIcon(appInfo);
        callback.onDataReady(d);
    }

    /**
     * Nothing is opened or held during loadData, so cleanup and cancel have nothing to release or
     * abort.
     */
    @Override
    public void cleanup() {
        // Do nothing.
    }

    @Override
    public void cancel() {
        // Do nothing.
    }

    @NonNull
    @Override
    public Class<Drawable> getDataClass() {
        return Drawable.class;
    }

    @NonNull
    @Override
    public DataSource getDataSource() {
        return DataSource.LOCAL;
    }
}
