/*
 * Hands Glide's setup to one ImageLoadingModule instance and makes Glide's request manager
 * retriever build ImageRequestManager objects in place of plain RequestManagers. applyOptions and
 * isManifestParsingEnabled pass straight through to that instance, and no module class is
 * excluded.
 */
package com.bumptech.glide;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.elvirel.Services.network.ImageLoadingModule;
import com.elvirel.Services.network.ImageRequestManager;

import java.util.Collections;
import java.util.Set;

/**
 * The glue that Glide's annotation processor writes for an app module: Glide finds this class by
 * name, applies the app's ImageLoadingModule and builds its ImageRequestManager for every
 * Glide.with(..).
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {

    /**
     * A single instance, created with this class, serves both the options call and the
     * manifest-parsing query.
     */
    private final ImageLoadingModule appGlideModule = new ImageLoadingModule();

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        // An empty set leaves no module class excluded.
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        return new RequestManagerRetriever.RequestManagerFactory() {
            @Override
            public RequestManager build(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                                        @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
                // The retriever calls this for each new request manager, so callers of
                // Glide.with(..) receive the app's ImageRequestManager subclass.
                return new ImageRequestManager(glide, lifecycle, treeNode, context);
            }
        };
    }
}
