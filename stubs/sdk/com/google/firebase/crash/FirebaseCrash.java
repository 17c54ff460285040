/*
 * Stand-in for Firebase Crash Reporting (not served by the registries here): a crash report is
 * written to the log instead of being sent to a crash-reporting service.
 */
package com.google.firebase.crash;

import android.util.Log;

public class FirebaseCrash {

    public static void report(Throwable throwable) {
        Log.e("FirebaseCrash", "crash report", throwable);
    }
}
