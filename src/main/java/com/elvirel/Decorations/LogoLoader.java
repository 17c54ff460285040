/*
 * Loads logos into ImageViews through the request builder from RequestManagers, always with a
 * cross-fade. loadLogo maps an airline code to a bundled drawable when one exists, and otherwise
 * to a remote PNG. The other two methods load a given resource or URL, with a placeholder chosen
 * by the caller that also stands in on error.
 */
package com.elvirel.Decorations;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.elvirel.R;
import com.elvirel.Services.network.RequestManagers;
import com.elvirel.Services.network.TypedRequestBuilder;

public class LogoLoader {

    private Context context;


    public LogoLoader(Context context) {
        this.context = context;

    }

    /**
     * PID serves as both the placeholder and the error image, so a failed load leaves the same
     * image shown during loading.
     */
    public void loadResourceLogo(ImageView iv, int res, int PID) {
        RequestManagers.getRequestManager(context)
                .load(res)
                        .setPlaceholder(PID)
                        .setErrorResource(PID)
                .withTransition(DrawableTransitionOptions.withCrossFade())
                .into(iv);
    }

    public void loadLogo(ImageView iv, String AlCode) {
        // The lookup lowercases the code, so "XY" and "xy" both find drawable logo_xy.
        // getIdentifier returns 0 when no such drawable exists, which sends control to the remote
        // branch. A null code throws here.
        int id = context.getResources().getIdentifier(context.getPackageName()+":drawable/logo_" + AlCode.toLowerCase(), null, null);

        TypedRequestBuilder<Drawable> request;

        if(id > 0) {

             request = RequestManagers.getRequestManager(context)
                    .load(id)
                            .setErrorResource(R.drawable.logo_default)
                            .setPlaceholder(R.drawable.logo_default)
                    .withTransition(DrawableTransitionOptions.withCrossFade());

        } else {
            // The remote file name uses the code with its case unchanged, unlike the drawable
            // lookup above.
            request = RequestManagers.getRequestManager(context)
                    .load("https://logos.example/airline-logos/2X/a"+ AlCode+".png")

                            .setErrorResource(R.drawable.logo_default)
                            .setPlaceholder(R.drawable.logo_default)
                    .withTransition(DrawableTransitionOptions.withCrossFade());

        }

        request.into(iv);
    }


    public void loadUrlLogo(ImageView iv, String url, int PID) {
        RequestManagers.getRequestManager(context)
                .load(url)
                .setPlaceholder(PID)
                .setErrorResource(PID)
                .withTransition(DrawableTransitionOptions.withCrossFade())
                .into(iv);
    }
}
