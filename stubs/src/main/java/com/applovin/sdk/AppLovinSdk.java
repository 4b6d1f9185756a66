// Stand-in for AppLovin MAX (com.applovin.sdk.AppLovinSdk): one shared SDK that initialises at once.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AppLovinSdk {
    private static AppLovinSdk instance;
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private final AppLovinSdkConfiguration configuration = new AppLovinSdkConfiguration();

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public AppLovinSdkConfiguration getConfiguration() {
        return configuration;
    }

    public void initialize(AppLovinSdkInitializationConfiguration config, SdkInitializationListener listener) {
        Log.i("AppLovin", "initialize " + config.provider);
        new Handler(Looper.getMainLooper()).post(() -> listener.onSdkInitialized(configuration));
    }

    /**
     * Only logs in this stub, unlike AppLovin MAX, which opens its mediation debugger screen.
     */
    public void showMediationDebugger() {
        Log.i("AppLovin", "showMediationDebugger");
    }

    public void setUserIdentifier(String userIdentifier) {
        Log.i("AppLovin", "setUserIdentifier " + userIdentifier);
    }
}
