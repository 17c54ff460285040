/*
 * Glide RequestManager whose load and as calls return TypedRequestBuilder, and whose options are
 * converted to AppRequestOptions when set. Every load overload ends in loadImage, which calls the
 * base load(Object).
 */
package com.elvirel.Services.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class ImageRequestManager extends RequestManager {

  @SuppressWarnings("unchecked")
  public ImageRequestManager(Glide glide, Lifecycle lifecycle,
                             RequestManagerTreeNode treeNode, Context context) {
    super(glide, lifecycle, treeNode, context);
  }

  @Override
  public TypedRequestBuilder<Bitmap> asBitmap() {
    // The casts here and in loadImage and asDrawable hold only when the base builds its builder
    // through the as(Class) override below.
    return (TypedRequestBuilder<Bitmap>) super.asBitmap();
  }

  public <ResourceType> TypedRequestBuilder<ResourceType> asResource(Class<ResourceType> resourceClass) {
    // Built directly rather than through the base, with the fields glide and context passed as they stand.
    return new TypedRequestBuilder<>(glide, this, resourceClass, context);
  }

  @SuppressWarnings("unchecked")
  public TypedRequestBuilder<Drawable> loadImage(Object resourceId) {
    return (TypedRequestBuilder<Drawable>) super.load(resourceId);
  }

  @Override protected void setRequestOptions(RequestOptions requestOptions) {
    // An AppRequestOptions is stored as given. Any other options are copied onto a fresh
    // AppRequestOptions, so a plain RequestOptions with centerCrop becomes an AppRequestOptions
    // with centerCrop.
    super.setRequestOptions((requestOptions instanceof AppRequestOptions)
            ? requestOptions : new AppRequestOptions().applyOptions(requestOptions));
  }

  @Override
  public RequestBuilder as(Class resourceClass) {
    // Base as and load calls are routed to the typed methods so they return TypedRequestBuilder.
    return asResource(resourceClass);
  }

  @Override
  public TypedRequestBuilder<Drawable> load(Integer resourceId) {
    // Integer and String ids widen to Object, so both reach the base load(Object) through
    // loadImage.
    return loadImage(resourceId);
  }

  @Override
  public TypedRequestBuilder<Drawable> load(String url) {
    return loadImage(url);
  }

  @Override
  public RequestBuilder load(Object resourceId) {
    return loadImage(resourceId);
  }

  @SuppressWarnings("unchecked")
  @Override
  public TypedRequestBuilder<Drawable> asDrawable() {
    return (TypedRequestBuilder<Drawable>) super.asDrawable();
  }

}
