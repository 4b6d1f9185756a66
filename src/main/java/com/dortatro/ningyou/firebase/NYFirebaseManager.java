/*
 * Wraps Firebase Analytics event logging and Crashlytics reporting behind a lazily created shared
 * instance. Events are dropped until init has stored a FirebaseAnalytics instance. The Crashlytics
 * methods call FirebaseCrashlytics.getInstance directly and do not depend on init.
 */
package com.dortatro.ningyou.firebase;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dortatro.ningyou.uitls.NYLogHelper;

public class NYFirebaseManager {
    public static NYFirebaseManager _instance;

    public FirebaseAnalytics mFirebaseAnalytics = null;

    public static NYFirebaseManager getInstance(){
        if(null == _instance)
        {
            _instance = new NYFirebaseManager();
        }
        return _instance;
    }

    public void init(Context context){
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    // 打点
    public void sendEvent(String eventName, Bundle bundle) {
        // Events sent before init are silently discarded.
        if(mFirebaseAnalytics == null) return;
        NYLogHelper.printI("firebase sendEvent");
        mFirebaseAnalytics.logEvent(eventName,bundle);
    }

    public void recordException(String cpuAbi, String fileName){
        String msg = cpuAbi + "\n" + fileName;
        // Joins the two values with a newline and reports them as a non-fatal exception.
        FirebaseCrashlytics.getInstance().recordException(new Throwable(msg));
    }

    public void log(String methodName, String param){
        String msg = methodName + "\n" + param;
        // Adds a breadcrumb message that accompanies later crash or non-fatal reports, rather than
        // sending a report by itself.
        FirebaseCrashlytics.getInstance().log(msg);
    }
}
