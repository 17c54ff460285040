package com.elvirel.Services.network;

import android.content.Context;

import com.a.a.e_2;
import com.a.a.l;
import com.a.a.m;

/**
 * Each method calls the base through super and casts back, so chains keep the TranscodeType
 * parameter.
 */
public class TypedRequestBuilder<TranscodeType> extends com.a.a.k<TranscodeType> implements Cloneable {

  TypedRequestBuilder(e_2 glide, l requestManager, Class<TranscodeType> transcodeClass,
                      Context context) {
    super(glide, requestManager, transcodeClass, context);
  }

  public TypedRequestBuilder<TranscodeType> copyBuilder() {
    return (TypedRequestBuilder<TranscodeType>) super.b();
  }

  public TypedRequestBuilder<TranscodeType> setPlaceholder(int sizeMultiplier) {
    // Uses c() directly when it is an AppRequestOptions, otherwise copies field b into a new one.
    // The value reaches the base d(int); the builder changes in place and returns this.
    b = (c() instanceof AppRequestOptions ? ((AppRequestOptions) c()) :
            new AppRequestOptions().applyOptions(b)).withFallbackResource(sizeMultiplier);
    return this;
  }

  public TypedRequestBuilder<TranscodeType> applyOptions(com.a.a.g.e requestOptions) {
    return (TypedRequestBuilder<TranscodeType>) super.b(requestOptions);
  }

  public TypedRequestBuilder<TranscodeType> withTransition(m<?, ? super TranscodeType> transitionOptions) {
    return (TypedRequestBuilder<TranscodeType>) super.b(transitionOptions);
  }

  public TypedRequestBuilder<TranscodeType> load(Object resourceId) {
    return (TypedRequestBuilder<TranscodeType>) super.b(resourceId);
  }

  @Override
  public com.a.a.k b() {
    return copyBuilder();
  }

  @Override
  public com.a.a.k b(com.a.a.g.e requestOptions) {
    return applyOptions(requestOptions);
  }

  @Override
  public com.a.a.k b(m transitionOptions) {
    return withTransition(transitionOptions);
  }

  @Override
  public com.a.a.k b(Object resourceId) {
    return load(resourceId);
  }

  public TypedRequestBuilder<TranscodeType> setErrorResource(int errorResId) {
    // Same pattern as setPlaceholder, but the value reaches the base c(int) through
    // withPlaceholder.
    b = (c() instanceof AppRequestOptions ? ((AppRequestOptions) c()) :
            new AppRequestOptions().applyOptions(b)).withPlaceholder(errorResId);

    return this;
  }

  @Override
  public Object clone() {
    return copyBuilder();
  }

}
