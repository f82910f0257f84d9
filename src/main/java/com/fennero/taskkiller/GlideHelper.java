package com.fennero.taskkiller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

import java.io.File;

/**
 * A helper class to abstract the {@link Glide} invocations.
 */
public final class GlideHelper {

  /**
   * Holds only static methods and is never instantiated.
   */
  private GlideHelper() {}

  @SuppressLint("VisibleForTests")
  @VisibleForTesting
  public static void tearDown() {
    Glide.d();
  }

  /** Alias of {@link Glide#get(Context)}. */
  @NonNull
  public static Glide getGlide(@NonNull Context context) {
    return Glide.get(context);
  }

  /** Alias of {@link Glide#getPhotoCacheDir(Context)}. */
  @Nullable
  public static File getPhotoCacheDir(@NonNull Context context) {
    // Null when no cache directory is available, so callers must check before use.
    return Glide.getPhotoCacheDir(context);
  }

  /** Alias of {@link Glide#getPhotoCacheDir(Context, String)}. */
  @Nullable
  public static File getNamedPhotoCacheDir(@NonNull Context context, @NonNull String cacheName) {
    return Glide.getPhotoCacheDir(context, cacheName);
  }

  /** Alias of {@link Glide#init(Context, GlideBuilder)}. */
  @SuppressLint("VisibleForTests")
  @VisibleForTesting
  public static void init(@NonNull Context context, @NonNull GlideBuilder options) {
    Glide.init(context, options);
  }

  /** Alias of {@link Glide#init(Glide)}. */
  @Deprecated
  @SuppressLint("VisibleForTests")
  @VisibleForTesting
  public static void setGlideInstance(Glide glide) {
    Glide.init(glide);
  }

  @SuppressLint("VisibleForTests")
  @VisibleForTesting
  public static void clearCachedState() {
    Glide.y();
  }

  /** Alias of {@link Glide#with(Activity)}. */
  @NonNull
  public static GlideRequests with(@NonNull Activity activity) {
    // Every with overload casts Glide's result to GlideRequests. The cast throws
    // ClassCastException if the configured Glide hands back a different request manager type.
    return (GlideRequests) Glide.with(activity);
  }

  /** Alias of {@link Glide#with(android.app.Fragment)}. */
  @NonNull
  @Deprecated
  public static GlideRequests with(@NonNull Fragment fragment) {
    // Takes the platform android.app.Fragment. An androidx Fragment resolves to the overload
    // further down.
    return (GlideRequests) Glide.with(fragment);
  }

  /** Alias of {@link Glide#with(Context)}. */
  @NonNull
  public static GlideRequests with(@NonNull Context context) {
    return (GlideRequests) Glide.with(context);
  }

  /** Alias of {@link Glide#with(View)}. */
  @NonNull
  public static GlideRequests with(@NonNull View view) {
    return (GlideRequests) Glide.with(view);
  }

  /** Alias of {@link Glide#with(androidx.fragment.app.Fragment)}. */
  @NonNull
  public static GlideRequests with(@NonNull androidx.fragment.app.Fragment fragment) {
    return (GlideRequests) Glide.with(fragment);
  }

  /** Alias of {@link Glide#with(FragmentActivity)}. */
  @NonNull
  public static GlideRequests with(@NonNull FragmentActivity activity) {
    // Java picks the most specific overload, so a FragmentActivity argument reaches this method
    // rather than the Activity one.
    return (GlideRequests) Glide.with(activity);
  }
}
