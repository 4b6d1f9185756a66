// Stand-in for the Facebook SDK (com.facebook.FacebookSdk): its switches; nothing to start here.
package com.facebook;

import android.util.Log;

public class FacebookSdk {
    public static void setAutoInitEnabled(boolean enabled) {
    }

    public static void fullyInitialize() {
        Log.i("Facebook", "fullyInitialize");
    }

    public static void setAutoLogAppEventsEnabled(boolean enabled) {
    }

    public static void setIsDebugEnabled(boolean enabled) {
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
    }
}
