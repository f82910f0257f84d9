/*
 * Hands out GlideRequest builders from a RequestManager, so callers get the narrower builder type
 * from their first call. as builds GlideRequest instances directly. The other typed entry points
 * and load overloads cast what super returns, which works when super creates its builders through
 * as. X makes the options passed up to the parent GlideOptions before delegating.
 */
package com.fennero.taskkiller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.manager.RequestManagerTreeNode;

import java.io.File;
import java.net.URL;

/**
 * Request manager that hands out {@link GlideRequest} builders.
 */
public class GlideRequests extends com.bumptech.glide.RequestManager {

  /**
   * A RequestOptions that is already a GlideOptions goes up as is. Any other one is applied onto a
   * new GlideOptions, so its settings reach super inside that GlideOptions instead.
   */
  @Override
  protected void X(@NonNull com.fennero.taskkiller.RequestOptions toSet) {
    if (toSet instanceof GlideOptions) {
      super.X(toSet);
    } else {
      super.X(new GlideOptions().apply(toSet));
    }
  }

  public GlideRequests(@NonNull com.bumptech.glide.Glide glide,
      @NonNull com.bumptech.glide.manager.Lifecycle lifecycle,
      @NonNull RequestManagerTreeNode treeNode,
      @NonNull Context context) {
    super(glide, lifecycle, treeNode, context);
  }

  @NonNull
  @Override
  public GlideRequests addDefaultRequestListener(
        com.bumptech.glide.request.RequestListener<Object> requestListener) {
    return (GlideRequests) super.addDefaultRequestListener(requestListener);
  }

  /**
   * synchronized, so this manager is locked while super updates its options; V below does the
   * same.
   */
  @NonNull
  @Override
  public synchronized GlideRequests s(@NonNull com.fennero.taskkiller.RequestOptions requestOptions) {
    return (GlideRequests) super.s(requestOptions);
  }

  /**
   * Passes the parent fields l and m, this manager and resourceClass to the four-argument
   * GlideRequest constructor. For example, as(Bitmap.class) yields a GlideRequest<Bitmap> tied to
   * this manager.
   */
  @CheckResult
  @NonNull
  @Override
  public <ResourceType> GlideRequest<ResourceType> as(
      @NonNull Class<ResourceType> resourceClass) {
    return new GlideRequest<>(this.l, this, resourceClass, this.m);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequest<Bitmap> u() {
    // The cast holds when super builds the request through the as override above; otherwise it
    // throws ClassCastException.
    return (GlideRequest<Bitmap>) super.u();
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequest<Drawable> v() {
    return (GlideRequest<Drawable>) super.v();
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequest<File> w() {
    return (GlideRequest<File>) super.w();
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequest<com.bumptech.glide.load.resource.gif.GifDrawable> x() {
    return (GlideRequest<com.bumptech.glide.load.resource.gif.GifDrawable>) super.x();
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequest<File> A(@Nullable Object model) {
    return (GlideRequest<File>) super.A(model);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequest<File> B() {
    return (GlideRequest<File>) super.B();
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequest<Drawable> load(
      @Nullable Bitmap bitmap) {
    // Every load overload here returns a Drawable-typed request, and a bare null argument is
    // ambiguous among them unless it is cast.
    return (GlideRequest<Drawable>) super.load(bitmap);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequest<Drawable> load(
      @Nullable Drawable drawable) {
    return (GlideRequest<Drawable>) super.load(drawable);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequest<Drawable> load(
      @Nullable Uri uri) {
    return (GlideRequest<Drawable>) super.load(uri);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequest<Drawable> load(
      @Nullable File file) {
    return (GlideRequest<Drawable>) super.load(file);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequest<Drawable> load(
      @DrawableRes @Nullable @RawRes Integer resourceId) {
    return (GlideRequest<Drawable>) super.load(resourceId);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequest<Drawable> k(
      @Nullable Object model) {
    return (GlideRequest<Drawable>) super.k(model);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequest<Drawable> load(@Nullable String string) {
    return (GlideRequest<Drawable>) super.load(string);
  }

  @Deprecated
  @CheckResult
  @Override
  public GlideRequest<Drawable> load(@Nullable URL url) {
    // Deprecated; callers get a compile-time warning.
    return (GlideRequest<Drawable>) super.load(url);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequest<Drawable> load(@Nullable byte[] model) {
    return (GlideRequest<Drawable>) super.load(model);
  }

  /**
   * Returns this manager typed as GlideRequests so configuration calls can keep chaining.
   */
  @NonNull
  @Override
  public synchronized GlideRequests V(
      @NonNull com.fennero.taskkiller.RequestOptions options) {
    return (GlideRequests) super.V(options);
  }
}
