package com.elvirel.Services.network;

import android.content.Context;

import com.bumptech.glide.Glide;

public final class RequestManagers {

    public static ImageRequestManager getRequestManager(Context context) {
        // Glide builds an ImageRequestManager through the generated module's factory.
        return (ImageRequestManager) Glide.with(context);
    }
}
