package com.elvirel.Services.network;

import android.content.Context;

import com.a.a.e_2;

public final class RequestManagers {

    public static ImageRequestManager getRequestManager(Context context) {
        // Throws ClassCastException unless e_2.b returns an ImageRequestManager.
        return (ImageRequestManager) e_2.b(context);
    }
}
