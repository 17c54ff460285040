package com.elvirel.Services.network;

/**
 * Declares no members; all behaviour comes from AppGlideModule.
 */
public final class ImageLoadingModule extends com.bumptech.glide.module.AppGlideModule {
}
