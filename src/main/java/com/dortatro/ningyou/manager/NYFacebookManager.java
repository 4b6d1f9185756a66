/*
 * Reports purchases and ad revenue to Facebook app events, but only within a time window after
 * account creation and only inside thresholds fetched from a server strategy. initSdk must run
 * first, because it is the only place that assigns logger. initStrategyConfig requests the
 * strategy, and parseStrategy updates the static thresholds that onPurchase and onAdRevenuePaid
 * check, together with checkInTime.
 */
package com.dortatro.ningyou.manager;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.dortatro.ningyou.NYDataAPI;
import com.dortatro.ningyou.uitls.NYAppConfig;
import com.dortatro.ningyou.uitls.NYHttpClient;
import com.dortatro.ningyou.uitls.NYLogHelper;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Currency;

import org.json.JSONObject;

public class NYFacebookManager {

    public static NYFacebookManager _instance;
    public static NYFacebookManager getInstance(){
        if(_instance == null){
            _instance = new NYFacebookManager();
        }
        return _instance;
    }
    public AppEventsLogger logger;

    /**
     * These defaults hold until a strategy arrives. adValue 0 lets any non-negative ad revenue
     * through, purchase_max 0 means no upper price cap, and purchase_min 199 in hundredths means
     * 1.99.
     */
    public static float adValue;
    public static float purchase_min = 199;
    public static float purchase_max;

    /**
     * 24*3600*1000 = 86,400,000 ms, a one-day reporting window.
     */
    public static long upTime = 24*3600*1000;

    public void initSdk(Context context){
        FacebookSdk.setAutoInitEnabled(true);
        FacebookSdk.fullyInitialize();
        FacebookSdk.setAutoLogAppEventsEnabled(false);

        logger = AppEventsLogger.newLogger(context);
        if(NYDataAPI.isDebug){
            FacebookSdk.setIsDebugEnabled(true);
            FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        }
        NYLogHelper.printI("facebook init");
    }

    public void initStrategyConfig(){
        try {
            JSONObject userInfo = NYAppConfig.getNRUserInfo();
            // Without stored user info, the request carries "-1" as the isoCode.
            String isoCode = "-1";
            if (userInfo != null) {
                isoCode = userInfo.getString("isoCode");
            }

            NYLogHelper.printI("开始请求facebook投放策略");
            JSONObject data = new JSONObject();
            // A non-numeric game id throws here, and the request is not sent.
            data.put("gameId", Integer.parseInt(NYAppConfig.getGameId()));
            data.put("isoCode", isoCode);
            data.put("deviceType", "android");
            NYHttpClient.DoRequest("ReqMetaControl", data, this::parseStrategy);
        }catch (Exception e){
            NYLogHelper.printE("facebook initStrategyConfig:"+e.getMessage());
        }
    }

    public final void parseStrategy(String val){
        try{
            NYLogHelper.printI("facebook Strategy:"+val);
            JSONObject strategy = new JSONObject(val);
            if (strategy.has("data")) {
                JSONObject data = new JSONObject(strategy.getString("data"));
                // Fields are applied in order, so a missing later key such as "time" throws after
                // the earlier thresholds have already changed. value is in hundredths: 150 gives
                // adValue 1.5. maxPrice is taken as is, so 0 removes the cap; minPrice and time
                // override only when positive.
                adValue = ((float)data.getInt("value")) / 100;
                purchase_max = data.getInt("maxPrice");
                int min = data.getInt("minPrice");
                if(min > 0){
                    purchase_min = min;
                }
                int time = data.getInt("time");
                if (time > 0){
                    // The long multiplier keeps the product from overflowing int: time 720 gives
                    // 2,592,000,000 ms, which is above Integer.MAX_VALUE.
                    upTime = time * 3600L *1000;
                }
                NYLogHelper.printI("facebook Strategy:"+adValue+" "+purchase_min+" "+purchase_max+" "+upTime);
            }
        }catch (Exception e){
            NYLogHelper.printE("facebook parseStrategy:"+e.getMessage());
        }
    }

    public void onPurchase(float price){
        if(!checkInTime()) return;
        if(price < purchase_min || (purchase_max > 0 && price > purchase_max)){
            NYLogHelper.printI("未满足facebook上报条件"+price+" "+purchase_min+" "+purchase_max);
            return;
        }

        // Example: price 499 passes the default minimum of 199 and is logged as 4.99 USD.
        float pUsd = price/100;
        logger.logPurchase(new BigDecimal(String.valueOf(pUsd)), Currency.getInstance("USD"));
        NYLogHelper.printI("facebook上报fb_mobile_purchase "+pUsd);
    }

    public void onAdRevenuePaid(double ad){
        if(!checkInTime()) return;
        if(ad < adValue){
            NYLogHelper.printI("未满足上报条件"+ad+" "+adValue);
            return;
        }
        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "USD");
        params.putDouble(AppEventsConstants.EVENT_PARAM_VALUE_TO_SUM, ad);
        // ad is sent both as the event's value to sum and inside the params bundle.
        logger.logEvent("AdImpression", ad, params);
        NYLogHelper.printI("facebook上报AdImpression "+ad);
    }

    public boolean checkInTime(){
        Calendar calendar = Calendar.getInstance();
        // diff is the number of milliseconds since the stored create time. A create time of 0
        // exceeds any window, so nothing is reported. A future create time gives a negative diff,
        // which passes.
        long diff = calendar.getTime().getTime() - NYAppConfig.getCreateTime();

        if(diff > upTime){
            NYLogHelper.printI("facebook 大于限定上传时间: "+diff);
            return false;
        }
        return true;
    }
}
