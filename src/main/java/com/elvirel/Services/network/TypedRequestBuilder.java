/*
 * Glide request builder whose chained methods return TypedRequestBuilder, built by
 * ImageRequestManager. Typed methods call the base through super and cast the result, and the
 * apply and transition overrides send base calls back to them. setPlaceholder and setErrorResource
 * first make sure the stored options are an AppRequestOptions, then set the resource id on it.
 */
package com.elvirel.Services.network;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.request.RequestOptions;

public class TypedRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

  /**
   * Package-private, so only classes in this package, such as ImageRequestManager.asResource, can
   * create builders.
   */
  TypedRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass,
                      Context context) {
    super(glide, requestManager, transcodeClass, context);
  }

  public TypedRequestBuilder<TranscodeType> copyBuilder() {
    return (TypedRequestBuilder<TranscodeType>) super.clone();
  }

  public TypedRequestBuilder<TranscodeType> setPlaceholder(int sizeMultiplier) {
    // Uses getMutableOptions() directly when it is an AppRequestOptions, otherwise copies
    // requestOptions into a new one. The value reaches the base placeholder(int); the builder
    // changes in place and returns this.
    requestOptions = (getMutableOptions() instanceof AppRequestOptions ? ((AppRequestOptions) getMutableOptions()) :
            new AppRequestOptions().applyOptions(requestOptions)).withFallbackResource(sizeMultiplier);
    return this;
  }

  public TypedRequestBuilder<TranscodeType> applyOptions(RequestOptions requestOptions) {
    return (TypedRequestBuilder<TranscodeType>) super.apply(requestOptions);
  }

  public TypedRequestBuilder<TranscodeType> withTransition(TransitionOptions<?, ? super TranscodeType> transitionOptions) {
    return (TypedRequestBuilder<TranscodeType>) super.transition(transitionOptions);
  }

  /**
   * Same signature as the base load(Object) with a narrower return type; the cast holds only while
   * the base returns this builder.
   */
  public TypedRequestBuilder<TranscodeType> load(Object resourceId) {
    return (TypedRequestBuilder<TranscodeType>) super.load(resourceId);
  }

  @Override
  public RequestBuilder apply(RequestOptions requestOptions) {
    // These overrides must reach typed methods that call super; an unqualified apply call there
    // would recurse.
    return applyOptions(requestOptions);
  }

  @Override
  public RequestBuilder transition(TransitionOptions transitionOptions) {
    return withTransition(transitionOptions);
  }

  public TypedRequestBuilder<TranscodeType> setErrorResource(int errorResId) {
    // Same pattern as setPlaceholder, but the value reaches the base error(int) through
    // withPlaceholder.
    requestOptions = (getMutableOptions() instanceof AppRequestOptions ? ((AppRequestOptions) getMutableOptions()) :
            new AppRequestOptions().applyOptions(requestOptions)).withPlaceholder(errorResId);

    return this;
  }

  @Override
  public TypedRequestBuilder<TranscodeType> clone() {
    return copyBuilder();
  }

}
