// Stand-in for Sensors Analytics (com.sensorsdata.analytics.android.sdk.SensorsDataAPI): logs each event it is given;
// one anonymous id per install, kept in the SharedPreferences of the bound context.
package com.sensorsdata.analytics.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONObject;

import java.util.UUID;

public class SensorsDataAPI {
    private static final SensorsDataAPI instance = new SensorsDataAPI();
    private Context context;

    /** Binds the context (each call rebinds it). */
    public static SensorsDataAPI sharedInstance(Context context) {
        synchronized (instance) {
            instance.context = context;
        }
        return instance;
    }

    public static SensorsDataAPI sharedInstance() {
        return instance;
    }

    public synchronized String getAnonymousId() {
        SharedPreferences prefs = context.getSharedPreferences("sensorsdata_standin", Context.MODE_PRIVATE);
        String id = prefs.getString("anonymousId", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("anonymousId", id).commit();
        }
        return id;
    }

    public String getDistinctId() {
        return getAnonymousId();
    }

    public void trackViewScreen(Activity activity) {
        Log.i("SensorsData", "trackViewScreen " + activity.getClass().getName());
    }

    public void track(String eventName, JSONObject properties) {
        Log.i("SensorsData", "track " + eventName + " " + properties);
    }
}
