package com.elvirel.Services.network;

/**
 * Declares no members; all behaviour comes from com.a.a.e.a_2.
 */
public final class ImageLoadingModule extends com.a.a.e.a_2 {
}
