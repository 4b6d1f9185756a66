// Stand-in for Mintegral (com.mbridge.msdk.MBridgeSDK): init succeeds when both the app id and the app key are set.
package com.mbridge.msdk;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mbridge.msdk.out.SDKInitStatusListener;

import java.util.HashMap;
import java.util.Map;

public class MBridgeSDK {
    public Map<String, String> getMBConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<>();
        map.put("appId", appId);
        map.put("appKey", appKey);
        return map;
    }

    public void init(Map<String, String> map, Application application, SDKInitStatusListener listener) {
        Log.i("Mintegral", "init " + map);
        String appId = map.get("appId");
        String appKey = map.get("appKey");
        boolean ok = appId != null && !appId.isEmpty() && appKey != null && !appKey.isEmpty();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (ok) {
                listener.onInitSuccess();
            } else {
                listener.onInitFail("app id or key is empty");
            }
        });
    }
}
