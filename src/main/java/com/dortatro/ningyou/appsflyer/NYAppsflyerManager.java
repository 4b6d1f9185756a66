/*
 * Wraps the AppsFlyer SDK behind one lazily created instance: init turns debug logging on or off,
 * initialises with the dev key and starts tracking, and sendEvent then logs named events with
 * their values.
 */
package com.dortatro.ningyou.appsflyer;

import android.app.Application;

import com.appsflyer.AppsFlyerLib;
import com.dortatro.ningyou.uitls.NYAppConfig;
import com.dortatro.ningyou.uitls.NYLogHelper;

import java.util.HashMap;

public class NYAppsflyerManager {
    public static NYAppsflyerManager _instance;

    public static NYAppsflyerManager getInstance() {
        if (_instance == null) {
            _instance = new NYAppsflyerManager();
        }
        return _instance;
    }

    public void init(Application application, String devKey, boolean debug) {
        AppsFlyerLib.getInstance().setDebugLog(debug);
        AppsFlyerLib.getInstance().init(devKey, null, application);
        AppsFlyerLib.getInstance().start(application);
        NYLogHelper.printI("appsflyer init");
    }

    public void sendEvent(String name, HashMap<String, Object> values) {
        // Events go out with the context held in NYAppConfig, so setContext must have run before
        // the first event.
        AppsFlyerLib.getInstance().logEvent(NYAppConfig.getContext(), name, values);
    }
}
