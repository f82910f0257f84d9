/*
 * Subclass of the app's RequestOptions whose overrides narrow each return type so chained calls
 * stay typed as GlideOptions. Six no-argument factories build an instance once, store it in a
 * static field and return that same object on later calls. The other factories start from a new
 * GlideOptions on each call and apply one setting. Every override calls the superclass method and
 * casts its result, so the cast holds only while the superclass returns an object of this runtime
 * class.
 */
package com.fennero.taskkiller;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.fennero.taskkiller.RequestOptions;

/**
 * Request options whose builder methods return this type, plus static factories for them.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
  /**
   * The six static fields start null, and each is filled the first time its factory runs; after
   * that every caller gets the same stored object.
   */
  private static GlideOptions dontTransformOptions;

  /**
   * Filled and returned by centerCrop().
   */
  private static GlideOptions downsampleOptions;

  private static GlideOptions fitCenterOptions;

  private static GlideOptions centerInsideOptions;

  private static GlideOptions circleCropOptions;

  private static GlideOptions dontAnimateOptions;

  @CheckResult
  @NonNull
  public static GlideOptions dontTransform() {
    // The null check alone decides between building and reusing; nothing in this class resets the
    // field once it is set.
    if (dontTransformOptions == null) {
      // Built by calling m() and then b() on a new instance; that object is what every later
      // caller receives.
      dontTransformOptions =
          new GlideOptions().m().b();
    }
    return dontTransformOptions;
  }

  @CheckResult
  @NonNull
  public static GlideOptions centerCrop() {
    // Same lazy pattern as dontTransform, with B() in place of m().
    if (downsampleOptions == null) {
      downsampleOptions =
          new GlideOptions().B().b();
    }
    return downsampleOptions;
  }

  @CheckResult
  @NonNull
  public static GlideOptions circleCrop() {
    // Same lazy pattern again; circleCropOptions, dontAnimateOptions, centerInsideOptions and
    // fitCenterOptions are built with s(), t(), i() and j() respectively, each followed by b().
    if (circleCropOptions == null) {
      circleCropOptions =
          new GlideOptions().s().b();
    }
    return circleCropOptions;
  }

  @CheckResult
  @NonNull
  public static GlideOptions dontAnimate() {
    if (dontAnimateOptions == null) {
      dontAnimateOptions =
          new GlideOptions().t().b();
    }
    return dontAnimateOptions;
  }

  @CheckResult
  @NonNull
  public static GlideOptions centerInside() {
    if (centerInsideOptions == null) {
      centerInsideOptions =
          new GlideOptions().i().b();
    }
    return centerInsideOptions;
  }

  @CheckResult
  @NonNull
  public static GlideOptions fitCenter() {
    if (fitCenterOptions == null) {
      fitCenterOptions =
          new GlideOptions().j().b();
    }
    return fitCenterOptions;
  }

  @CheckResult
  @NonNull
  public static GlideOptions sizeMultiplierOf(@FloatRange(from = 0.0, to = 1.0) float value) {
    // From here down, each factory builds from a new GlideOptions per call rather than a stored
    // one. The 0.0 to 1.0 range is a lint annotation only, and nothing here checks the value at
    // run time.
    return new GlideOptions().sizeMultiplier(value);
  }

  @CheckResult
  @NonNull
  public static GlideOptions skipMemoryCacheOf(boolean value) {
    return new GlideOptions().G0(value);
  }

  @CheckResult
  @NonNull
  public static GlideOptions resourceClassOf(@NonNull Class<?> value) {
    // Any Class is accepted; the wildcard means the resource class is not checked against anything
    // at compile time.
    return new GlideOptions().decode(value);
  }

  @CheckResult
  @NonNull
  public static GlideOptions timeoutOf(@IntRange(from = 0) int value) {
    // @IntRange(from = 0) documents that negative values are not expected, but nothing here
    // rejects them; the value goes unchanged to I0.
    return new GlideOptions().I0(value);
  }

  @CheckResult
  @NonNull
  public static GlideOptions diskCacheStrategyOf(@NonNull DiskCacheStrategy diskCacheStrategy) {
    return new GlideOptions().diskCacheStrategy(diskCacheStrategy);
  }

  @CheckResult
  @NonNull
  public static GlideOptions downsampleOf(@NonNull DownsampleStrategy downsample) {
    return new GlideOptions().downsample(downsample);
  }

  @CheckResult
  @NonNull
  public static GlideOptions encodeFormatOf(@NonNull Bitmap.CompressFormat format) {
    return new GlideOptions().encodeFormat(format);
  }

  @CheckResult
  @NonNull
  public static GlideOptions encodeQualityOf(@IntRange(from = 0, to = 100) int value) {
    // The 0 to 100 range is annotated, not enforced here; the value goes unchanged to w.
    return new GlideOptions().w(value);
  }

  @CheckResult
  @NonNull
  public static GlideOptions placeholderOf(@DrawableRes int value) {
    // The two placeholderOf overloads split by argument: a drawable resource id goes to x, and a
    // Drawable, possibly null, goes to y.
    return new GlideOptions().x(value);
  }

  @CheckResult
  @NonNull
  public static GlideOptions placeholderOf(@Nullable Drawable value) {
    return new GlideOptions().y(value);
  }

  @CheckResult
  @NonNull
  public static GlideOptions optionOf(@NonNull com.bumptech.glide.load.b_2 value) {
    // The option type is used by its given name, com.bumptech.glide.load.b_2, and forwarded to C
    // unchanged.
    return new GlideOptions().C(value);
  }

  @CheckResult
  @NonNull
  public static GlideOptions frameOf(@IntRange(from = 0) long value) {
    return new GlideOptions().frame(value);
  }

  @CheckResult
  @NonNull
  public static <T> GlideOptions optionValueOf(@NonNull Option<T> option, @NonNull T value) {
    // Generic over T, so the value's type must match the Option's type parameter at compile time.
    return new GlideOptions().set(option, value);
  }

  @CheckResult
  @NonNull
  public static GlideOptions overrideOf(int size) {
    // overrideOf has two overloads: a single int goes to u0, while a width and height pair goes to
    // override(width, height).
    return new GlideOptions().u0(size);
  }

  @CheckResult
  @NonNull
  public static GlideOptions overrideOf(int width, int height) {
    return new GlideOptions().override(width, height);
  }

  @CheckResult
  @NonNull
  public static GlideOptions errorOf(@DrawableRes int value) {
    // Like placeholderOf, errorOf splits by argument: a resource id goes to w0, and a nullable
    // Drawable goes to x0.
    return new GlideOptions().w0(value);
  }

  @CheckResult
  @NonNull
  public static GlideOptions errorOf(@Nullable Drawable value) {
    return new GlideOptions().x0(value);
  }

  @CheckResult
  @NonNull
  public static GlideOptions transformOf(@NonNull Transformation<Bitmap> transformation) {
    return new GlideOptions().J0(transformation);
  }

  @CheckResult
  @NonNull
  public static GlideOptions priorityOf(@NonNull Priority priority) {
    return new GlideOptions().priority(priority);
  }

  @CheckResult
  @NonNull
  public static GlideOptions signatureOf(@NonNull com.bumptech.glide.load.f_2 signature) {
    // The key type is used by its given name, com.bumptech.glide.load.f_2, and passed to E0
    // unchanged.
    return new GlideOptions().E0(signature);
  }

  // Overrides that return this type instead of the base options type.

  @Override
  @CheckResult
  public GlideOptions clone() {
    // The cast succeeds only if the superclass clone yields an object of this class, as
    // Object.clone does for a Cloneable subclass; otherwise it throws ClassCastException.
    return (GlideOptions) super.clone();
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions G0(boolean flag) {
    // Each override from here down calls the superclass method with the same arguments and only
    // narrows the return type. If a base signature changes, the matching override stops overriding
    // and @Override makes compilation fail until it is updated.
    return (GlideOptions) super.G0(flag);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions decode(@NonNull Class<?> resourceClass) {
    return (GlideOptions) super.decode(resourceClass);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions theme(@Nullable Resources.Theme theme) {
    return (GlideOptions) super.theme(theme);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions p() {
    return (GlideOptions) super.p();
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions I0(@IntRange(from = 0) int value) {
    return (GlideOptions) super.I0(value);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
    return (GlideOptions) super.diskCacheStrategy(strategy);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions J0(@NonNull Transformation<Bitmap> value) {
    return (GlideOptions) super.J0(value);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions s() {
    return (GlideOptions) super.s();
  }

  @Override
  @CheckResult
  @NonNull
  public <Y> GlideOptions M0(@NonNull Class<Y> resourceClass, @NonNull Transformation<Y> transformation) {
    // Y ties the resource class to the transformation's type, so a mismatched pair does not
    // compile.
    return (GlideOptions) super.M0(resourceClass, transformation);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions t() {
    return (GlideOptions) super.t();
  }

  @Override
  @SafeVarargs
  @CheckResult
  @NonNull
  public final GlideOptions O0(@NonNull Transformation<Bitmap>... transformations) {
    return (GlideOptions) super.O0(transformations);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions downsample(@NonNull DownsampleStrategy strategy) {
    return (GlideOptions) super.downsample(strategy);
  }

  @Override
  @Deprecated
  @SafeVarargs
  @CheckResult
  @NonNull
  public final GlideOptions P0(@NonNull Transformation<Bitmap>... transformations) {
    // Also final for @SafeVarargs; it is marked deprecated, so each call gets a compiler warning.
    return (GlideOptions) super.P0(transformations);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions Q0(boolean flag) {
    return (GlideOptions) super.Q0(flag);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions encodeFormat(@NonNull Bitmap.CompressFormat format) {
    return (GlideOptions) super.encodeFormat(format);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions R0(boolean flag) {
    return (GlideOptions) super.R0(flag);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions w(@IntRange(from = 0, to = 100) int value) {
    return (GlideOptions) super.w(value);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions x(@DrawableRes int resourceId) {
    return (GlideOptions) super.x(resourceId);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions y(@Nullable Drawable drawable) {
    return (GlideOptions) super.y(drawable);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions z(@DrawableRes int resourceId) {
    return (GlideOptions) super.z(resourceId);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions A(@Nullable Drawable drawable) {
    return (GlideOptions) super.A(drawable);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions B() {
    return (GlideOptions) super.B();
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions C(@NonNull com.bumptech.glide.load.b_2 option) {
    return (GlideOptions) super.C(option);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions frame(@IntRange(from = 0) long frameTimeMicros) {
    return (GlideOptions) super.frame(frameTimeMicros);
  }

  @Override
  @NonNull
  public GlideOptions k0() {
    // k0 and b are the only overrides here without @CheckResult, so lint does not flag calls that
    // drop their return value.
    return (GlideOptions) super.k0();
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions l0(boolean isLocked) {
    return (GlideOptions) super.l0(isLocked);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions m0() {
    return (GlideOptions) super.m0();
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions n0() {
    return (GlideOptions) super.n0();
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions o0() {
    return (GlideOptions) super.o0();
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions p0() {
    return (GlideOptions) super.p0();
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions r0(@NonNull Transformation<Bitmap> transformation) {
    return (GlideOptions) super.r0(transformation);
  }

  @Override
  @CheckResult
  @NonNull
  public <Y> GlideOptions t0(@NonNull Class<Y> resourceClass, @NonNull Transformation<Y> transformation) {
    return (GlideOptions) super.t0(resourceClass, transformation);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions u0(int size) {
    return (GlideOptions) super.u0(size);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions override(int width, int height) {
    return (GlideOptions) super.override(width, height);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions w0(@DrawableRes int resourceId) {
    return (GlideOptions) super.w0(resourceId);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions x0(@Nullable Drawable drawable) {
    return (GlideOptions) super.x0(drawable);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions apply(@NonNull BaseRequestOptions<?> o) {
    // Accepts any BaseRequestOptions, not only GlideOptions, yet still returns GlideOptions
    // through the cast.
    return (GlideOptions) super.apply(o);
  }

  @Override
  @NonNull
  public GlideOptions b() {
    // Every cached factory above ends its chain with this override, so its result is the object
    // stored in the static field.
    return (GlideOptions) super.b();
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions priority(@NonNull Priority priority) {
    return (GlideOptions) super.priority(priority);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions i() {
    return (GlideOptions) super.i();
  }

  @Override
  @CheckResult
  @NonNull
  public <Y> GlideOptions set(@NonNull Option<Y> option, @NonNull Y value) {
    // Y must match the Option's type parameter; optionValueOf is the static form of this call.
    return (GlideOptions) super.set(option, value);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions j() {
    return (GlideOptions) super.j();
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions E0(@NonNull com.bumptech.glide.load.f_2 key) {
    return (GlideOptions) super.E0(key);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions m() {
    return (GlideOptions) super.m();
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
    // The 0.0 to 1.0 range is annotated only; the value reaches the superclass unchanged.
    return (GlideOptions) super.sizeMultiplier(sizeMultiplier);
  }
}
