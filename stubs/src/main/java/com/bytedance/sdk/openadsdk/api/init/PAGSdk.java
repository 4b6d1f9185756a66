// Stand-in for Pangle (com.bytedance.sdk.openadsdk.api.init.PAGSdk): logs each ad revenue it is given.
package com.bytedance.sdk.openadsdk.api.init;

import android.util.Log;

import org.json.JSONObject;

public class PAGSdk {
    public static void setAdRevenue(JSONObject revenue) {
        Log.i("Pangle", "setAdRevenue " + revenue);
    }
}
