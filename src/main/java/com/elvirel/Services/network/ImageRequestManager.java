package com.elvirel.Services.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.a.a.d.h;
import com.a.a.d.m;
import com.a.a.e_2;
import com.a.a.l;

public class ImageRequestManager extends l {

  @SuppressWarnings("unchecked")
  public ImageRequestManager(e_2 glide, h lifecycle,
                             m treeNode, Context context) {
    super(glide, lifecycle, treeNode, context);
  }

  public TypedRequestBuilder<Bitmap> asBitmap() {
    return (TypedRequestBuilder<Bitmap>) super.d();
  }

  public <ResourceType> TypedRequestBuilder<ResourceType> asResource(Class<ResourceType> resourceClass) {
    // Built directly rather than through the base, with fields a and b passed as they stand.
    return new TypedRequestBuilder<>(a, this, resourceClass, b);
  }

  @SuppressWarnings("unchecked")
  public TypedRequestBuilder<Drawable> loadImage(Object resourceId) {
    return (TypedRequestBuilder<Drawable>) super.b(resourceId);
  }

  @Override protected void a(com.a.a.g.e requestOptions) {
    // Options of any other type are copied into a new AppRequestOptions first, so what reaches the
    // base here is always an AppRequestOptions.
    super.a((requestOptions instanceof AppRequestOptions)
            ? requestOptions : new AppRequestOptions().applyOptions(requestOptions));
  }

  @Override
  public com.a.a.k b(Class resourceClass) {
    // Base b, c and d calls are routed to the typed methods so they return TypedRequestBuilder.
    return asResource(resourceClass);
  }

  @Override
  public com.a.a.k b(Object resourceId) {
    return loadImage(resourceId);
  }

  @SuppressWarnings("unchecked")
  public TypedRequestBuilder<Drawable> asDrawable() {
    return (TypedRequestBuilder<Drawable>) super.c();
  }

  @Override
  public com.a.a.k c() {
    return asDrawable();
  }

  @Override
  public com.a.a.k d() {
    return asBitmap();
  }
}
