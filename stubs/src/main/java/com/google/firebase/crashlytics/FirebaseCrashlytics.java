// Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics.FirebaseCrashlytics): logs what it is given.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    /**
     * Sends no report, unlike Crashlytics, which uploads non-fatal reports.
     */
    public void recordException(Throwable throwable) {
        Log.i("Crashlytics", "recordException " + throwable);
    }

    public void log(String message) {
        Log.i("Crashlytics", "log " + message);
    }

    public void setUserId(String id) {
        Log.i("Crashlytics", "setUserId " + id);
    }
}
