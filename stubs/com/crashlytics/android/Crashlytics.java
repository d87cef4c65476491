/*
 * Stand-in for the Crashlytics crash-report service, which no registry serves: it sends nothing
 * and writes what it is given to the log.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        Log.w(TAG, "logged exception", throwable);
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }
}
