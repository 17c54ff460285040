/*
 * Builds the database helper, the AppPreferences wrapper and the RequestManager once in onCreate
 * and keeps them in static fields, so every instance getter returns the same objects. They are
 * null until onCreate has run. On request it also installs a process-wide crash reporter, and it
 * gives Glide a fixed view tag id.
 */
package com.elvirel.Util.Common;

import android.app.Application;
import android.content.res.Configuration;

import com.elvirel.BuildConfig;
import com.elvirel.R;
import com.bumptech.glide.request.target.ViewTarget;
import com.google.firebase.crash.FirebaseCrash;

public class ElvirelApplication extends Application {

    private static DatabaseHelper database;
    private static AppPreferences preferences;
    private static RequestManager cacheDatabase;
    /**
     * Static, so the once-only guard holds across instances.
     */
    private static boolean crashHandlerRegistered;

    public DatabaseHelper getDatabase() {

        return database;
    }

    public AppPreferences getPreferences() {

        return preferences;
    }

    public RequestManager getCacheDatabase() {

        return cacheDatabase;
    }

    public void registerCrashHandler() {

        // Registered once, so a later start does not wrap this handler in another one.
        if (crashHandlerRegistered) {
            return;
        }
        crashHandlerRegistered = true;
        // The earlier handler is captured and called after reporting, so the platform's usual
        // crash handling still runs.
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {

                // Reports reach Firebase only in release builds; debug builds go straight to the
                // earlier handler.
                if (!BuildConfig.DEBUG) {
                    FirebaseCrash.report(e);
                }
                if (previousHandler != null) {
                    previousHandler.uncaughtException(t, e);
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {

        super.onCreate();
        database = new DatabaseHelper(this);
        preferences = new AppPreferences(this);
        cacheDatabase = new RequestManager(this);
        // Glide keeps its request under this id instead of the plain view tag, so app code may
        // still call setTag on the same views.
        ViewTarget.setTagId(R.id.glide_tag);
    }

    @Override
    public void onLowMemory() {

        super.onLowMemory();
    }

    @Override
    public void onTerminate() {

        super.onTerminate();
    }
}
