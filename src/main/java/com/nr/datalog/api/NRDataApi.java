/*
 * Drives the account session and analytics of the data-log layer. startDataSDK stores the config
 * and listener, restores the saved uid and token into SessionStore and bootstraps the session.
 * login, logout and unregister then post to account endpoints with the current session headers.
 * The event methods turn their arguments into JSON properties for Sensors Analytics, and the
 * attribution checks take a channel from a deep link or the clipboard, saving and tracking it only
 * when it changes.
 */
package com.nr.datalog.api;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.nr.datalog.global.InitListener;
import com.nr.datalog.global.LoginListener;
import com.nr.datalog.global.NRConfig;
import com.ny.data.AppConstants;
import com.ny.data.LocalStore;
import com.ny.data.Logger;
import com.ny.data.LoginBootstrap;
import com.ny.data.LoginResultCallback;
import com.ny.data.RelogCallback;
import com.ny.data.RequestBuilder;
import com.ny.data.SessionStore;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Front door of the data-log and account layer: starts the session with the account server,
 * runs the account requests and tracks events through Sensors Analytics.
 */
public class NRDataApi {
    private static NRDataApi _instance;

    /**
     * Set by startDataSDK; isLogEnable tolerates null, but checkAttribution and checkClip read it
     * directly and need startDataSDK to have run.
     */
    private NRConfig config;
    /**
     * Kept so forceOffline can reach the game after the server refuses the token.
     */
    private InitListener initListener;
    private HashMap<String, Object> userMap;

    public static NRDataApi getInstance() {
        if (_instance == null)
            _instance = new NRDataApi();

        return _instance;
    }

    /**
     * Restores the saved session, then bootstraps it with the account server; initSuccess gets
     * the user map.
     */
    public static void startDataSDK(Context context, NRConfig config, final InitListener listener) {
        NRDataApi api = getInstance();
        // Storage, Sensors and meta-data all get the application context rather than the caller's.
        Context app = context.getApplicationContext();
        api.config = config;
        api.initListener = listener;
        // LocalStore must be ready before the saved uid, token and channel are read.
        LocalStore.init(app);
        SensorsDataAPI.sharedInstance(app);
        // The account server's base URL comes from the nr_baseUrl meta-data; a missing key gives
        // an empty string.
        AppConstants.baseUrl = readMetaData(app, "nr_baseUrl");
        SessionStore.setUid(LocalStore.getUid());
        String token = LocalStore.getToken();
        // For example a saved token abc gives Bearer abc; an empty or missing token leaves the
        // value empty.
        SessionStore.setAuthorization(TextUtils.isEmpty(token) ? "" : "Bearer " + token);
        // Only success reaches the listener; a failed bootstrap is just logged, so initSuccess
        // never fires and no listener method reports the failure.
        LoginBootstrap.bootstrapLogin(new LoginListener() {
            @Override
            public void success(Map map) {
                listener.initSuccess(map);
            }

            @Override
            public void fail(int errorCode, String errorDes) {
                Logger.log("Init:: fail, code = " + errorCode + " msg = " + errorDes);
            }
        });
    }

    private static String readMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // getString returns null when the value is not stored as a string, for example a
            // number, so such keys read as empty here.
            String value = info.metaData == null ? null : info.metaData.getString(key);
            return value == null ? "" : value;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public boolean isLogEnable() {
        // False until startDataSDK has stored a config.
        return config != null && config.isLogEnable();
    }

    /**
     * Called by the request layer when the server refused the saved token (signed in on another
     * device).
     */
    public void forceOffline() {
        Logger.log("forceOffline");
        if (initListener != null) {
            initListener.forceOffline();
        }
    }

    public void login(Activity activity, int type, LoginListener listener) {
        // Needs SensorsDataAPI set up by startDataSDK; an exception while building the body is
        // only logged and the listener is never called.
        try {
            JSONObject body = new JSONObject();
            body.put("type", type);
            body.put("anonymousId", SensorsDataAPI.sharedInstance().getAnonymousId());
            body.put("distinctId", SensorsDataAPI.sharedInstance().getDistinctId());
            send("hwycclient/app/login", body.toString(), new LoginResultCallback(listener));
        } catch (Exception e) {
            Logger.log("Login:: Exception msg = " + e.getMessage());
        }
    }

    public void logout(LoginListener listener) {
        send("hwycclient/app/logout", "{}", new RelogCallback(listener));
    }

    public void unregister(LoginListener listener) {
        send("hwycclient/app/unregister", "{}", new RelogCallback(listener));
    }

    private void send(String path, String body, com.ny.data.ApiCallback callback) {
        RequestBuilder b = new RequestBuilder().path(path).body(body);
        // Headers are taken from SessionStore at send time, so they carry the uid and
        // authorization set last, including a reset.
        b.headers = SessionStore.getHeaders();
        b.build().enqueue(callback);
    }

    /**
     * Forgets the saved uid and token, so the next bootstrap starts a new user.
     */
    public void resetUserInfo() {
        // Clears both the persisted and the in-memory copies; clearing only LocalStore would leave
        // the current session headers in use until restart.
        LocalStore.saveUid("");
        LocalStore.saveToken("");
        SessionStore.setUid("");
        SessionStore.setAuthorization("");
    }

    public void setCallBack(HashMap<String, Object> map) {
        userMap = map;
    }

    public void logEvent(String eventName, HashMap<String, Object> params) {
        // Null params become an empty property object; otherwise each map entry becomes a
        // property.
        track(eventName, params == null ? new JSONObject() : new JSONObject(params));
    }

    public void logAd(int status, String position, String adType, String adUnit, String networkName,
                      String networkPlacement, String creativeId, double revenue, String code) {
        // Packs the ad result into one ad_event property map, keyed by parameter name.
        HashMap<String, Object> props = new HashMap<>();
        props.put("status", status);
        props.put("position", position);
        props.put("adType", adType);
        props.put("adUnit", adUnit);
        props.put("networkName", networkName);
        props.put("networkPlacement", networkPlacement);
        props.put("creativeId", creativeId);
        props.put("revenue", revenue);
        props.put("code", code);
        logEvent("ad_event", props);
    }

    public void logPV(String screen, HashMap<String, Object> params) {
        try {
            // The screen name is added after params are copied, so it overwrites any screen key in
            // params.
            JSONObject props = params == null ? new JSONObject() : new JSONObject(params);
            props.put("screen", screen);
            track("page_view", props);
        } catch (Exception e) {
            Logger.log("logPV:: Exception msg = " + e.getMessage());
        }
    }

    public void czlb(String czAction, int result, double amount, String productId, String orderId,
                     String currencyCode, String errorCode, String errorDesc, double realRecharge) {
        // Packs one recharge step and its result into a recharge event, keyed by parameter name.
        HashMap<String, Object> props = new HashMap<>();
        props.put("czAction", czAction);
        props.put("result", result);
        props.put("amount", amount);
        props.put("productId", productId);
        props.put("orderId", orderId);
        props.put("currencyCode", currencyCode);
        props.put("errorCode", errorCode);
        props.put("errorDesc", errorDesc);
        props.put("realRecharge", realRecharge);
        logEvent("recharge", props);
    }

    private void track(String eventName, JSONObject props) {
        // Every event passes through here and is logged with its properties before Sensors tracks
        // it.
        Logger.log("track " + eventName + " " + props);
        SensorsDataAPI.sharedInstance().track(eventName, props);
    }

    /**
     * A deep link with the config's scheme whose query value starts with the campaign prefix
     * names the channel (the text after the prefix).
     */
    public void checkAttribution(Activity activity, Intent intent) {
        String channel = null;
        Uri data = intent == null ? null : intent.getData();
        if (data != null && data.isHierarchical() && config.getScheme().equals(data.getScheme())) {
            String prefix = config.getCampaignPrefix();
            for (String name : data.getQueryParameterNames()) {
                String value = data.getQueryParameter(name);
                // The first query value in iteration order that starts with the prefix wins; an
                // empty prefix matches the first non-null value.
                if (value != null && value.startsWith(prefix)) {
                    channel = value.substring(prefix.length());
                    break;
                }
            }
        }
        // A null channel still goes to saveChannel, which may fall back to the default code.
        saveChannel(channel, "scheme");
    }

    /**
     * Clipboard text that starts with the clip prefix names the channel (the text after the
     * prefix).
     */
    public void checkClip(Activity activity) {
        String channel = null;
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Only the first clip item is checked; with prefix nr_ and clipboard text nr_promo the
        // channel is promo.
        ClipData clip = cm == null ? null : cm.getPrimaryClip();
        if (clip != null && clip.getItemCount() > 0) {
            CharSequence text = clip.getItemAt(0).getText();
            String prefix = config.getClipPrefix();
            if (text != null && text.toString().startsWith(prefix)) {
                channel = text.toString().substring(prefix.length());
            }
        }
        saveChannel(channel, "clip");
    }

    /**
     * With no channel found and none saved yet, the default channel code is used. A channel is
     * saved and tracked once, only when it differs from the saved one.
     */
    private void saveChannel(String channel, String source) {
        String saved = LocalStore.getChannel();
        if (TextUtils.isEmpty(channel)) {
            if (!TextUtils.isEmpty(saved)) {
                return;
            }
            channel = config.getDefaultChannelCode();
            source = "default";
        }
        // With store saved and store found again this returns, so repeated launches with the same
        // link track nothing.
        if (channel.equals(saved)) {
            return;
        }
        // The channel is saved before tracking, so a failed track is not retried on a later check.
        LocalStore.saveChannel(channel);
        try {
            JSONObject props = new JSONObject();
            props.put("channel", channel);
            props.put("source", source);
            track("channel", props);
        } catch (Exception e) {
            Logger.log("channel:: Exception msg = " + e.getMessage());
        }
    }
}
