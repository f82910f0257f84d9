/*
 * Makes every chained option, load and thumbnail call on the library's RequestBuilder return
 * GlideRequest instead of the parent type, so a call chain keeps this type from start to end.
 * Apart from d1, each override passes its arguments unchanged to the same method on super and
 * casts the result back, so the class holds no state of its own. Instances come from
 * GlideRequests.as through the four-argument constructor, or from d1, which copies an existing
 * builder into a File-typed one. The @CheckResult marks let lint warn when a caller drops the
 * returned builder, so results should be chained or assigned rather than ignored.
 */
package com.fennero.taskkiller;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

import java.io.File;
import java.net.URL;
import java.util.List;

/**
 * Request builder whose chained calls keep returning this type.
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

  /**
   * Copies the configuration of another builder and switches the resource type to transcodeClass;
   * d1 uses it to make a File-typed request from this one.
   */
  GlideRequest(@NonNull Class<TranscodeType> transcodeClass,
      @NonNull RequestBuilder<?> other) {
    super(transcodeClass, other);
  }

  /**
   * Creates a fresh builder bound to a Glide instance, a request manager and a Context;
   * GlideRequests.as calls it and passes itself as the manager.
   */
  GlideRequest(@NonNull com.bumptech.glide.Glide glide,
      @NonNull com.bumptech.glide.RequestManager requestManager,
      @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
    super(glide, requestManager, transcodeClass, context);
  }

  /**
   * Like every override below, this only narrows the return type: the argument goes to super
   * untouched and the result is cast back. The cast works when super returns this builder or a
   * clone of it, because Object.clone keeps the runtime class GlideRequest; any other runtime type
   * would throw ClassCastException.
   */
  @CheckResult
  @NonNull
  @Override
  public GlideRequest<TranscodeType> w0(
      @DrawableRes int resourceId) {
    return (GlideRequest<TranscodeType>) super.w0(resourceId);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequest<TranscodeType> x0(
      @Nullable Drawable drawable) {
    return (GlideRequest<TranscodeType>) super.x0(drawable);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequest<TranscodeType> priority(
      @NonNull com.bumptech.glide.Priority priority) {
    return (GlideRequest<TranscodeType>) super.priority(priority);
  }

  /**
   * Y ties the value to the Option's declared type at compile time, so pairing an Option<Integer>
   * with a String does not compile.
   */
  @CheckResult
  @NonNull
  @Override
  public <Y> GlideRequest<TranscodeType> set(
      @NonNull com.bumptech.glide.load.Option<Y> option, @NonNull Y value) {
    return (GlideRequest<TranscodeType>) super.set(option, value);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequest<TranscodeType> signature(
      @NonNull com.bumptech.glide.load.Key key) {
    return (GlideRequest<TranscodeType>) super.signature(key);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequest<TranscodeType> F0(
      @FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
    return (GlideRequest<TranscodeType>) super.F0(sizeMultiplier);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequest<TranscodeType> G0(boolean skipMemoryCache) {
    return (GlideRequest<TranscodeType>) super.G0(skipMemoryCache);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequest<TranscodeType> theme(@Nullable Resources.Theme theme) {
    return (GlideRequest<TranscodeType>) super.theme(theme);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequest<TranscodeType> I0(
      @IntRange(from = 0) int value) {
    return (GlideRequest<TranscodeType>) super.I0(value);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequest<TranscodeType> J0(
      @NonNull com.bumptech.glide.load.Transformation<Bitmap> transformation) {
    return (GlideRequest<TranscodeType>) super.J0(transformation);
  }

  /**
   * Varargs: the transformations arrive as one array and go to super as that same array, so a call
   * with no arguments hands over a zero-length array.
   */
  @CheckResult
  @NonNull
  @Override
  public GlideRequest<TranscodeType> O0(
      @NonNull com.bumptech.glide.load.Transformation<Bitmap>... transformations) {
    return (GlideRequest<TranscodeType>) super.O0(transformations);
  }

  /**
   * Y ties the resource class to the transformation's type, so a Transformation<Bitmap> can only
   * be paired with Bitmap.class.
   */
  @CheckResult
  @NonNull
  @Override
  public <Y> GlideRequest<TranscodeType> M0(
      @NonNull Class<Y> resourceClass,
      @NonNull com.bumptech.glide.load.Transformation<Y> transformation) {
    return (GlideRequest<TranscodeType>) super.M0(resourceClass, transformation);
  }

  @Deprecated
  @CheckResult
  @NonNull
  @Override
  public GlideRequest<TranscodeType> P0(
      @NonNull com.bumptech.glide.load.Transformation<Bitmap>... transformations) {
    return (GlideRequest<TranscodeType>) super.P0(transformations);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequest<TranscodeType> Q0(boolean isRequired) {
    return (GlideRequest<TranscodeType>) super.Q0(isRequired);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequest<TranscodeType> R0(boolean isRequired) {
    return (GlideRequest<TranscodeType>) super.R0(isRequired);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequest<TranscodeType> S0(
      @Nullable com.bumptech.glide.request.RequestListener<TranscodeType> requestListener) {
    return (GlideRequest<TranscodeType>) super.S0(requestListener);
  }

  @NonNull
  @Override
  public GlideRequest<TranscodeType> b1(
      @Nullable RequestBuilder<TranscodeType> thumbnailRequest) {
    return (GlideRequest<TranscodeType>) super.b1(thumbnailRequest);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequest<TranscodeType> c1(Object o) {
    return (GlideRequest<TranscodeType>) super.c1(o);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequest<TranscodeType> D1(
      @Nullable RequestBuilder<TranscodeType> thumbnailRequest) {
    return (GlideRequest<TranscodeType>) super.D1(thumbnailRequest);
  }

  /**
   * List overload; the annotation allows a null list, which is passed to super as is.
   */
  @CheckResult
  @NonNull
  @Override
  public GlideRequest<TranscodeType> thumbnail(
      @Nullable List<RequestBuilder<TranscodeType>> thumbnailRequests) {
    return (GlideRequest<TranscodeType>) super.thumbnail(thumbnailRequests);
  }

  @SafeVarargs
  @CheckResult
  @NonNull
  @Override
  public final GlideRequest<TranscodeType> thumbnail(
      @Nullable RequestBuilder<TranscodeType>... thumbnailRequests) {
    return (GlideRequest<TranscodeType>) super.thumbnail(thumbnailRequests);
  }

  /**
   * Because of the wildcard ? super TranscodeType, transition options written for a supertype can
   * be reused. For example, options typed for Drawable fit a request whose TranscodeType is a
   * Drawable subclass.
   */
  @CheckResult
  @NonNull
  @Override
  public GlideRequest<TranscodeType> transition(
      @NonNull com.bumptech.glide.TransitionOptions<?, ? super TranscodeType> transitionOptions) {
    return (GlideRequest<TranscodeType>) super.transition(transitionOptions);
  }

  @Deprecated
  @CheckResult
  @NonNull
  @Override
  public GlideRequest<TranscodeType> C1(float sizeMultiplier) {
    return (GlideRequest<TranscodeType>) super.C1(sizeMultiplier);
  }

  /**
   * Builds a new File-typed builder from this one through the copying constructor and applies u0
   * to that new builder, not to this one, before returning it.
   */
  @NonNull
  @CheckResult
  @Override
  protected GlideRequest<File> d1() {
    return new GlideRequest<>(File.class, this).apply(u0);
  }

  /**
   * The wildcard accepts any BaseRequestOptions subtype, so an options object built on its own can
   * be applied to this chain.
   */
  @CheckResult
  @NonNull
  @Override
  public GlideRequest<TranscodeType> apply(
      @NonNull com.bumptech.glide.request.BaseRequestOptions<?> requestOptions) {
    return (GlideRequest<TranscodeType>) super.apply(requestOptions);
  }

  /**
   * Narrows clone to GlideRequest; since Object.clone keeps the runtime class, the copy really is
   * a GlideRequest and the cast holds.
   */
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> clone() {
    return (GlideRequest<TranscodeType>) super.clone();
  }

  @NonNull
  @Override
  public GlideRequest<TranscodeType> b() {
    return (GlideRequest<TranscodeType>) super.b();
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequest<TranscodeType> i() {
    return (GlideRequest<TranscodeType>) super.i();
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequest<TranscodeType> j() {
    return (GlideRequest<TranscodeType>) super.j();
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequest<TranscodeType> m() {
    return (GlideRequest<TranscodeType>) super.m();
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequest<TranscodeType> decode(
      @NonNull Class<?> resourceClass) {
    return (GlideRequest<TranscodeType>) super.decode(resourceClass);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequest<TranscodeType> p() {
    return (GlideRequest<TranscodeType>) super.p();
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequest<TranscodeType> diskCacheStrategy(
      @NonNull com.bumptech.glide.load.engine.DiskCacheStrategy strategy) {
    return (GlideRequest<TranscodeType>) super.diskCacheStrategy(strategy);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequest<TranscodeType> s() {
    return (GlideRequest<TranscodeType>) super.s();
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequest<TranscodeType> t() {
    return (GlideRequest<TranscodeType>) super.t();
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequest<TranscodeType> downsample(@NonNull DownsampleStrategy strategy) {
    return (GlideRequest<TranscodeType>) super.downsample(strategy);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequest<TranscodeType> encodeFormat(
      @NonNull Bitmap.CompressFormat format) {
    return (GlideRequest<TranscodeType>) super.encodeFormat(format);
  }

  /**
   * The parameter is annotated 0 to 100; as with the other ranges here, only lint enforces it.
   */
  @CheckResult
  @NonNull
  @Override
  public GlideRequest<TranscodeType> w(
      @IntRange(from = 0, to = 100) int quality) {
    return (GlideRequest<TranscodeType>) super.w(quality);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequest<TranscodeType> x(
      @DrawableRes int resourceId) {
    return (GlideRequest<TranscodeType>) super.x(resourceId);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequest<TranscodeType> y(
      @Nullable Drawable drawable) {
    return (GlideRequest<TranscodeType>) super.y(drawable);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequest<TranscodeType> z(
      @DrawableRes int resourceId) {
    return (GlideRequest<TranscodeType>) super.z(resourceId);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequest<TranscodeType> A(
      @Nullable Drawable drawable) {
    return (GlideRequest<TranscodeType>) super.A(drawable);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequest<TranscodeType> B() {
    return (GlideRequest<TranscodeType>) super.B();
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequest<TranscodeType> format(
      @NonNull com.bumptech.glide.load.DecodeFormat format) {
    return (GlideRequest<TranscodeType>) super.format(format);
  }

  /**
   * frameTime is a long annotated as non-negative; the bound is not checked in this override.
   */
  @CheckResult
  @NonNull
  @Override
  public GlideRequest<TranscodeType> frame(
      @IntRange(from = 0) long frameTime) {
    return (GlideRequest<TranscodeType>) super.frame(frameTime);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequest<TranscodeType> m1(
      @Nullable com.bumptech.glide.request.RequestListener<TranscodeType> requestListener) {
    return (GlideRequest<TranscodeType>) super.m1(requestListener);
  }

  /**
   * The load overloads differ only in model type, and each forwards its model, null included, to
   * the matching super overload. Because of that, a bare null argument is ambiguous among them and
   * needs a cast such as (String) null.
   */
  @CheckResult
  @NonNull
  @Override
  public GlideRequest<TranscodeType> load(@Nullable Bitmap bitmap) {
    return (GlideRequest<TranscodeType>) super.load(bitmap);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequest<TranscodeType> g(@Nullable Drawable drawable) {
    return (GlideRequest<TranscodeType>) super.g(drawable);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequest<TranscodeType> load(@Nullable Uri uri) {
    return (GlideRequest<TranscodeType>) super.load(uri);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequest<TranscodeType> load(@Nullable File file) {
    return (GlideRequest<TranscodeType>) super.load(file);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequest<TranscodeType> load(
      @DrawableRes @Nullable @RawRes Integer resourceId) {
    return (GlideRequest<TranscodeType>) super.load(resourceId);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequest<TranscodeType> k(@Nullable Object model) {
    return (GlideRequest<TranscodeType>) super.k(model);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequest<TranscodeType> load(@Nullable String string) {
    return (GlideRequest<TranscodeType>) super.load(string);
  }

  /**
   * Deprecated; callers get a compile-time warning.
   */
  @Deprecated
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> load(@Nullable URL url) {
    return (GlideRequest<TranscodeType>) super.load(url);
  }

  /**
   * The array reference goes to super as is; this override makes no copy of it.
   */
  @CheckResult
  @NonNull
  @Override
  public GlideRequest<TranscodeType> load(@Nullable byte[] model) {
    return (GlideRequest<TranscodeType>) super.load(model);
  }

  @NonNull
  @Override
  public GlideRequest<TranscodeType> k0() {
    return (GlideRequest<TranscodeType>) super.k0();
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequest<TranscodeType> l0(boolean flag) {
    return (GlideRequest<TranscodeType>) super.l0(flag);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequest<TranscodeType> m0() {
    return (GlideRequest<TranscodeType>) super.m0();
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequest<TranscodeType> n0() {
    return (GlideRequest<TranscodeType>) super.n0();
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequest<TranscodeType> o0() {
    return (GlideRequest<TranscodeType>) super.o0();
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequest<TranscodeType> p0() {
    return (GlideRequest<TranscodeType>) super.p0();
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequest<TranscodeType> r0(
      @NonNull Transformation<Bitmap> transformation) {
    return (GlideRequest<TranscodeType>) super.r0(transformation);
  }

  @CheckResult
  @NonNull
  @Override
  public <Y> GlideRequest<TranscodeType> t0(
      @NonNull Class<Y> resourceClass,
      @NonNull Transformation<Y> transformation) {
    return (GlideRequest<TranscodeType>) super.t0(resourceClass, transformation);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequest<TranscodeType> u0(int size) {
    return (GlideRequest<TranscodeType>) super.u0(size);
  }

  /**
   * width and height go to super without any validation here.
   */
  @CheckResult
  @NonNull
  @Override
  public GlideRequest<TranscodeType> override(int width, int height) {
    return (GlideRequest<TranscodeType>) super.override(width, height);
  }
}
