/*
 * Glide request options whose typed setters all return AppRequestOptions, so call chains keep this
 * type. Each typed method forwards to one base RequestOptions method through super and casts the
 * result. The overrides lower down send the base method names back to those typed methods, so
 * override(100, 200) runs override, then withOverrideSize, then super.override. Several typed
 * names reach a base method with a different name: withDecodeFormat reaches diskCacheStrategy,
 * withOption reaches signature and withTransition reaches priority. ImageRequestManager and
 * TypedRequestBuilder convert other options into this class before storing or changing them.
 */
package com.elvirel.Services.network;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

public final class AppRequestOptions extends RequestOptions implements Cloneable {
  /**
   * The cast holds only while the base clone returns an object of this runtime class; clone()
   * below delegates here.
   */
  public final AppRequestOptions copyOptions() {
    return (AppRequestOptions) super.clone();
  }

  public final AppRequestOptions withSizeMultiplier(float sizeMultiplier) {
    return (AppRequestOptions) super.sizeMultiplier(sizeMultiplier);
  }

  public final AppRequestOptions withFallbackResource(int fallbackResourceId) {
    // The value goes to the base placeholder(int), not to error(int), which withPlaceholder reaches.
    return (AppRequestOptions) super.placeholder(fallbackResourceId);
  }

  public final AppRequestOptions withOverrideSize(int width, int height) {
    return (AppRequestOptions) super.override(width, height);
  }

  /**
   * Sets disk caching through the base diskCacheStrategy.
   */
  public final AppRequestOptions withDecodeFormat(DiskCacheStrategy decodeFormat) {
    return (AppRequestOptions) super.diskCacheStrategy(decodeFormat);
  }

  public final AppRequestOptions withDownsampling(DownsampleStrategy downsamplingStrategy) {
    return (AppRequestOptions) super.downsample(downsamplingStrategy);
  }

  /**
   * Sets the request signature through the base signature(Key); Glide folds the signature into its
   * cache keys.
   */
  public final AppRequestOptions withOption(Key transform) {
    return (AppRequestOptions) super.signature(transform);
  }

  /**
   * Stores one option value; the generic T ties the value's type to the Option's type.
   */
  public final <T> AppRequestOptions setOption(Option<T> option, T value) {
    return (AppRequestOptions) super.set(option, value);
  }

  public final AppRequestOptions withTransformation(Transformation<Bitmap> transformation) {
    return (AppRequestOptions) super.transform(transformation);
  }

  public final AppRequestOptions applyOptions(RequestOptions requestOptions) {
    return (AppRequestOptions) super.apply(requestOptions);
  }

  /**
   * Sets the load priority through the base priority(Priority).
   */
  public final AppRequestOptions withTransition(Priority transitionFactory) {
    return (AppRequestOptions) super.priority(transitionFactory);
  }

  /**
   * Sets the resource class to decode through the base decode(Class).
   */
  public final AppRequestOptions withResourceClass(Class<?> clazz) {
    return (AppRequestOptions) super.decode(clazz);
  }

  public final AppRequestOptions withAnimationPool(boolean higherQuality) {
    // Goes to the base useAnimationPool(boolean); the base placeholder(int) is reached only through withFallbackResource.
    return (AppRequestOptions) super.useAnimationPool(higherQuality);
  }

  /**
   * The same-named methods from here down override the base ones with a narrower return type. They
   * must call super, since an unqualified call would re-enter the method itself.
   */
  public final AppRequestOptions dontAnimate() {
    return (AppRequestOptions) super.dontAnimate();
  }

  public final AppRequestOptions withPlaceholder(int sizeMultiplier) {
    // Whatever the parameter name, this forwards the int to the base error(int).
    return (AppRequestOptions) super.error(sizeMultiplier);
  }

  public final AppRequestOptions skipMemoryCache(boolean value) {
    return (AppRequestOptions) super.skipMemoryCache(value);
  }

  public final AppRequestOptions dontTransform() {
    return (AppRequestOptions) super.dontTransform();
  }

  public final AppRequestOptions centerCrop() {
    return (AppRequestOptions) super.centerCrop();
  }

  public final AppRequestOptions fitCenter() {
    return (AppRequestOptions) super.fitCenter();
  }

  public final AppRequestOptions centerInside() {
    return (AppRequestOptions) super.centerInside();
  }

  // The overrides below route the base class methods through the typed variants above
  @Override
  public RequestOptions sizeMultiplier(float sizeMultiplier) {
    // Each override calls its typed variant, which reaches the base through super. If a typed
    // variant called the unqualified base name instead, the two would call each other without end.
    return withSizeMultiplier(sizeMultiplier);
  }

  @Override
  public RequestOptions override(int width, int height) {
    return withOverrideSize(width, height);
  }

  @Override
  public RequestOptions diskCacheStrategy(DiskCacheStrategy decodeFormat) {
    return withDecodeFormat(decodeFormat);
  }

  @Override
  public RequestOptions downsample(DownsampleStrategy downsamplingStrategy) {
    return withDownsampling(downsamplingStrategy);
  }

  @Override
  public RequestOptions signature(Key transform) {
    return withOption(transform);
  }

  @Override
  public RequestOptions set(Option option, Object value) {
    // The raw Option and Object parameters pass unchecked into setOption, so nothing here checks
    // that the value fits the option.
    return setOption(option, value);
  }

  @Override
  public RequestOptions transform(Transformation transformation) {
    return withTransformation(transformation);
  }

  @Override
  public RequestOptions apply(RequestOptions requestOptions) {
    return applyOptions(requestOptions);
  }

  @Override
  public RequestOptions priority(Priority transitionFactory) {
    return withTransition(transitionFactory);
  }

  @Override
  public RequestOptions decode(Class clazz) {
    return withResourceClass(clazz);
  }

  @Override
  public RequestOptions error(int sizeMultiplier) {
    return withPlaceholder(sizeMultiplier);
  }


  @Override
  public AppRequestOptions clone() {
    // Object.clone is bypassed: cloning goes through copyOptions and so through the base clone().
    return copyOptions();
  }

  @Override
  public RequestOptions placeholder(int fallbackResourceId) {
    return withFallbackResource(fallbackResourceId);
  }

  @Override
  public RequestOptions useAnimationPool(boolean higherQuality) {
    return withAnimationPool(higherQuality);
  }
}
