package com.elvirel.Services.network;

import android.graphics.Bitmap;

import com.a.a.c.m;
import com.a.a.i_2;

/**
 * Each typed method calls its base method explicitly through super and casts the result back to
 * AppRequestOptions, so calls chain without casts at the call site.
 */
public final class AppRequestOptions extends com.a.a.g.e implements Cloneable {
  public final AppRequestOptions copyOptions() {
    // Every typed method must call super, not the plain base name: the overrides below send the
    // plain names back here, so an unqualified call would recurse until the stack overflows.
    return (AppRequestOptions) super.l();
  }

  public final AppRequestOptions withSizeMultiplier(float sizeMultiplier) {
    return (AppRequestOptions) super.b(sizeMultiplier);
  }

  public final AppRequestOptions withFallbackResource(int fallbackResourceId) {
    // The value goes to the base d(int), not to the method that withPlaceholder reaches.
    return (AppRequestOptions) super.d(fallbackResourceId);
  }

  public final AppRequestOptions withOverrideSize(int width, int height) {
    return (AppRequestOptions) super.b(width, height);
  }

  public final AppRequestOptions withDecodeFormat(com.a.a.c.b.h decodeFormat) {
    return (AppRequestOptions) super.b(decodeFormat);
  }

  public final AppRequestOptions withDownsampling(com.a.a.c.d.a.j downsamplingStrategy) {
    return (AppRequestOptions) super.b(downsamplingStrategy);
  }

  public final AppRequestOptions withOption(com.a.a.c.h transform) {
    return (AppRequestOptions) super.b(transform);
  }

  public final <T> AppRequestOptions setOption(com.a.a.c.i<T> option, T value) {
    return (AppRequestOptions) super.b(option, value);
  }

  public final AppRequestOptions withTransformation(m<Bitmap> transformation) {
    return (AppRequestOptions) super.b(transformation);
  }

  public final AppRequestOptions applyOptions(com.a.a.g.e requestOptions) {
    return (AppRequestOptions) super.b(requestOptions);
  }

  public final AppRequestOptions withTransition(i_2 transitionFactory) {
    return (AppRequestOptions) super.b(transitionFactory);
  }

  public final AppRequestOptions withResourceClass(Class<?> clazz) {
    return (AppRequestOptions) super.b(clazz);
  }

  public final AppRequestOptions withAnimationPool(boolean higherQuality) {
    // Goes to the base d(boolean); the base d(int) is reached only through withFallbackResource.
    return (AppRequestOptions) super.d(higherQuality);
  }

  public final AppRequestOptions dontAnimate() {
    return (AppRequestOptions) super.k();
  }

  public final AppRequestOptions withPlaceholder(int sizeMultiplier) {
    // Whatever the parameter name, this forwards the int to the base c(int).
    return (AppRequestOptions) super.c(sizeMultiplier);
  }

  public final AppRequestOptions skipMemoryCache(boolean value) {
    return (AppRequestOptions) super.c(value);
  }

  public final AppRequestOptions dontTransform() {
    return (AppRequestOptions) super.j();
  }

  public final AppRequestOptions centerCrop() {
    return (AppRequestOptions) super.i();
  }

  public final AppRequestOptions fitCenter() {
    return (AppRequestOptions) super.h();
  }

  public final AppRequestOptions centerInside() {
    return (AppRequestOptions) super.g();
  }

  // The overrides below route the base class methods through the typed variants above
  @Override
  public com.a.a.g.e b(float sizeMultiplier) {
    return withSizeMultiplier(sizeMultiplier);
  }

  @Override
  public com.a.a.g.e b(int width, int height) {
    return withOverrideSize(width, height);
  }

  @Override
  public com.a.a.g.e b(com.a.a.c.b.h decodeFormat) {
    return withDecodeFormat(decodeFormat);
  }

  @Override
  public com.a.a.g.e b(com.a.a.c.d.a.j downsamplingStrategy) {
    return withDownsampling(downsamplingStrategy);
  }

  @Override
  public com.a.a.g.e b(com.a.a.c.h transform) {
    return withOption(transform);
  }

  @Override
  public com.a.a.g.e b(com.a.a.c.i option, Object value) {
    // With raw types this call to setOption is unchecked; the value is not checked against the
    // option's type parameter at run time.
    return setOption(option, value);
  }

  @Override
  public com.a.a.g.e b(m transformation) {
    return withTransformation(transformation);
  }

  @Override
  public com.a.a.g.e b(com.a.a.g.e requestOptions) {
    return applyOptions(requestOptions);
  }

  @Override
  public com.a.a.g.e b(i_2 transitionFactory) {
    return withTransition(transitionFactory);
  }

  @Override
  public com.a.a.g.e b(Class clazz) {
    return withResourceClass(clazz);
  }

  @Override
  public com.a.a.g.e c(int sizeMultiplier) {
    return withPlaceholder(sizeMultiplier);
  }

  @Override
  public com.a.a.g.e c(boolean value) {
    return skipMemoryCache(value);
  }

  @Override
  public Object clone() {
    // Object.clone is bypassed: cloning goes through copyOptions and so through the base l().
    return copyOptions();
  }

  @Override
  public com.a.a.g.e d(int fallbackResourceId) {
    return withFallbackResource(fallbackResourceId);
  }

  @Override
  public com.a.a.g.e d(boolean higherQuality) {
    return withAnimationPool(higherQuality);
  }

  @Override
  public com.a.a.g.e g() {
    return centerInside();
  }

  @Override
  public com.a.a.g.e h() {
    return fitCenter();
  }

  @Override
  public com.a.a.g.e i() {
    return centerCrop();
  }

  @Override
  public com.a.a.g.e j() {
    return dontTransform();
  }

  @Override
  public com.a.a.g.e k() {
    return dontAnimate();
  }

  @Override
  public com.a.a.g.e l() {
    return copyOptions();
  }
}
