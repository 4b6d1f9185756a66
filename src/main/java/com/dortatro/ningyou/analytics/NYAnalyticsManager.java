/*
 * Collects game events and sends them to several analytics backends. sendEvent_new does the core
 * work: it turns a JSON parameter string into a map and merges the shared reportCommonInfo fields.
 * It then adds a paying-player flag, a timestamp and the SDK version, logs through NRDataApi for
 * every call, and by bits of reportType also logs through Firebase and AppsFlyer. sendEvent and
 * logPay reach it with all bits set, while logPayResult and logAd pass straight to other APIs.
 * reportCommonInfo is shared static state that every later event picks up once it is assigned.
 */
package com.dortatro.ningyou.analytics;

import android.icu.text.SimpleDateFormat;
import android.os.Bundle;

import com.nr.datalog.api.NRDataApi;
import com.dortatro.ningyou.NYDataAPI;
import com.dortatro.ningyou.appsflyer.NYAppsflyerManager;
import com.dortatro.ningyou.firebase.NYFirebaseManager;
import com.dortatro.ningyou.uitls.NYAppConfig;
import com.dortatro.ningyou.uitls.NYLogHelper;
import com.dortatro.ningyou.uitls.NYStrategyUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NYAnalyticsManager {
    /**
     * reportType is a bit mask: bit 2 selects Firebase and bit 4 AppsFlyer, so 6 picks both and 7
     * also sets bit 1. The NRDataApi call in sendEvent_new happens whatever the mask.
     */
    public static final int reportType_Sensors = 1;
    public static final int reportType_FirebaseAndAppsflyer = 6;
    public static final int reportType_All = 7;

    /**
     * Fields merged into every event's parameters; while null it adds nothing.
     */
    public static JSONObject reportCommonInfo = null;// 上传用的通用信息


    /**
     * Copies the map into a Bundle for Firebase, keeping only String, Integer, Boolean, Double,
     * Long and Bundle values. Any other type, such as a nested JSONObject or JSONArray from the
     * parsed parameters, is logged and left out of the Bundle.
     */
    public static Bundle hashMapToBundle(HashMap<String, Object> hashMap) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> entry : hashMap.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();

            if (value instanceof String) {
                bundle.putString(key, (String) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof Double) {
                bundle.putDouble(key, (Double) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Bundle) {
                bundle.putBundle(key, (Bundle) value);
            } else {
                // 不支持的类型只记录日志
                NYLogHelper.printE("Unsupported value type: " + key + " " +value.getClass().getName());
            }
        }
        return bundle;
    }

    // 兼容sdk数据
    public static void sendEvent(String eventName, String params)
    {
        // Sends to every backend, since reportType_All sets both the Firebase and AppsFlyer bits.
        sendEvent_new(eventName, params, reportType_All);
    }

    /**
     * price is in cents: 199 gives af_revenue 1.99. The same JSON object is reused, so the second
     * event carries the purchase fields plus af_revenue and value. The first event has only the
     * purchase fields, because it was turned into a string before those were added.
     */
    public static void logPay(String productId, String serialId, double price) {
        try{
            JSONObject json = new JSONObject();
            json.put("revenue_type", NYAnalytics.RevenueType.Purchase);
            json.put(NYAnalytics.EventParam.PURCHASE_PRICE, price); // 分
            json.put(NYAnalytics.EventParam.PURCHASE_POSITION, productId);
            sendEvent(NYAnalytics.EventName.REVENUE, json.toString());
            double af_revenue = price/100.0d;
            json.put("af_revenue", af_revenue);
            json.put("value", af_revenue);
            sendEvent(NYAnalytics.EventName.EVENTREVENUE, json.toString());
            // Recorded only after both events have gone out; a JSONException from any put skips
            // the rest of the method, this call included.
            NYStrategyUtils.getInstance().recordIAPRevenue((float) price);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    public static void logPayResult(String productId, double price_cent, int status, String errorCode, String errorDesc, String orderId) {
        // Converts cents to dollars in floating point, so 499 becomes 4.99, and passes that amount
        // twice with the currency fixed to USD.
        double usd = price_cent / 100;
        NYDataAPI.getInstance().doSendCZLB("4", status, usd,productId, orderId, "USD", errorCode, errorDesc, usd);
    }


    public static void logAd(int status, String position,String adType, String adUnit,String networkName, String networkPlacement, String creativeId,double revenue,String code) {
        NRDataApi.getInstance().logAd(status,position,adType,adUnit,networkName,networkPlacement,creativeId,revenue,code);
    }


    /**
     * Build order sets precedence. The event's own parameters go in first, reportCommonInfo then
     * overwrites any key it shares with them, and Pay_player, upTime and ny_sdk_version overwrite
     * both.
     */
    public static void sendEvent_new(String event_id, String ext, int reportType)
    {
        HashMap<String, Object> paramsMap = new HashMap<>();
        // 其它参数
        if(ext != null && !ext.isEmpty()){
            JSONObject paramMap = null;
            try{
                // Malformed ext is printed and ignored; the event is still sent with the common
                // and standard fields.
                paramMap = new JSONObject(ext);
                Iterator<String> iterator = paramMap.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Object value = paramMap.get(key);
                    paramsMap.put(key, value);
                }
            } catch (JSONException e){
                e.printStackTrace();
            }
        }

        if(reportCommonInfo != null){
            try{
                Iterator<String> iterator = reportCommonInfo.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Object value = reportCommonInfo.get(key);
                    paramsMap.put(key, value);
                }
            } catch (JSONException e){
                e.printStackTrace();
            }
        }

        // Pay_player is 1 once totalIAPRevenue is above zero, else 0.
        if(NYStrategyUtils.getInstance().totalIAPRevenue > 0){
            paramsMap.put("Pay_player",1);
        } else {
            paramsMap.put("Pay_player",0);
        }
        paramsMap.put("upTime", getTime());

        paramsMap.put("ny_sdk_version", NYAppConfig.getVersion());

        // Called for every reportType value, before the mask is checked.
        NRDataApi.getInstance().logEvent(event_id, paramsMap);

        // 位 2: Firebase
        if((reportType & 2) > 0){
            // Only this branch converts to a Bundle, so value types that hashMapToBundle drops are
            // missing from Firebase but still reach NRDataApi and AppsFlyer.
            Bundle bundle = hashMapToBundle(paramsMap);
            NYFirebaseManager.getInstance().sendEvent(event_id, bundle);
        }
        // 位 4: Appsflyer
        if((reportType & 4) > 0){
            NYAppsflyerManager.getInstance().sendEvent(event_id, paramsMap);
        }

        // Debug log of the mask, the event name and the final parameter map.
        if(NYDataAPI.isDebug){
            String log = "send event " + reportType + " " +event_id + paramsMap;
            NYLogHelper.printI(log);
        }
    }

    // ------------------------------------------------------------------------
    // 获取系统时间
    public static String getTime(){
        // Formats the current time as text in the device's default time zone and locale;
        // android.icu.text.SimpleDateFormat needs API level 24 or above.
        Date date = new Date();
        SimpleDateFormat  format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        return format.format(date);
    }
}
