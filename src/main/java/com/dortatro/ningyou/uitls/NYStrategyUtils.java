/*
 * Accumulates ad revenue, in-app purchase revenue and the rewarded-ad count, persists them through
 * NYStorageUtils, and sends one-time analytics events when the totals reach server-supplied
 * thresholds. init reads the saved totals, so the storage singleton must be loaded first.
 * initStrategyConfig requests the thresholds asynchronously, and parseStrategy stores them. The
 * record methods add to a total and, within 24 hours of the app's create time, check thresholds,
 * flagging each sent event in storage so it fires only once. The remaining methods build revenue
 * payloads for single ads and purchases, also only within that window.
 */
package com.dortatro.ningyou.uitls;

import com.applovin.mediation.MaxAd;
import com.dortatro.ningyou.analytics.NYAnalyticsManager;
import com.dortatro.ningyou.manager.NYFacebookManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NYStrategyUtils {
    public static NYStrategyUtils _instance;
    public static NYStrategyUtils getInstance()
    {
        if (_instance == null) {
            _instance = new NYStrategyUtils();
        }
        return _instance;
    }

    public float totalAdRevenue = 0; //广告价值
    public float totalIAPRevenue = 0; //IAP付费总价值
    public int totalRewardAdCount = 0; //激励广告次数
    /**
     * These are the default reward-count thresholds. The list is final, but its contents are
     * replaced when the strategy carries a "2" entry.
     */
    public static final List<Integer> rewardAdCountArray = new ArrayList<>(Arrays.asList(5, 10, 20, 40));


    public void init() {
        // getData returns whatever type was stored, so the value is turned into text and parsed;
        // on first launch the default gives 0.0.
        totalAdRevenue = Float.parseFloat(""+NYStorageUtils.getInstance().getData(NYStorageUtils.StorageName.AD_REVENUE,0.0));
        totalIAPRevenue = Float.parseFloat(""+NYStorageUtils.getInstance().getData(NYStorageUtils.StorageName.IAP_REVENUE,0.0));
        totalRewardAdCount = Integer.parseInt(""+NYStorageUtils.getInstance().getData(NYStorageUtils.StorageName.REWARD_COUNT,0));
        NYLogHelper.printI("累计广告价值: " + totalAdRevenue+" iap价值:"+totalIAPRevenue);
    }


    /**
     * Revenue thresholds whose positions form the event names; they stay empty until parseStrategy
     * fills them.
     */
    public JSONArray strategyECPMArr = new JSONArray(); //ecpm策略数组
    public JSONArray strategyTotalECPMArr = new JSONArray();//包含iap的策略数组
    public boolean isGetStrategySuccess = false;

    public void initStrategyConfig() {
        try {
            JSONObject nrUserInfo = NYAppConfig.getNRUserInfo();
             // Without user info, the request is sent with the code "-1".
             String isoCode = nrUserInfo != null ? nrUserInfo.getString("isoCode") : "-1";
            NYLogHelper.printI("开始请求投放策略");
            JSONObject data = new JSONObject();
            data.put("gameId", Integer.parseInt(NYAppConfig.getGameId()));
            data.put("isoCode", isoCode);
            // Until this reply arrives, isGetStrategySuccess stays false, so revenue checks return
            // early.
            NYHttpClient.DoRequest("ReqGetPolicyAbroad", data, (String json)->{
                parseStrategy(json);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void parseStrategy(String json) {
        try {
            NYLogHelper.printI("Strategy:"+json);
            JSONObject resJsonObj = new JSONObject(json);
            if(resJsonObj.has("data")) {
                // The outer "data" field is a JSON string whose own "data" field is another JSON
                // string, so each level is parsed separately. If the inner field is missing, an
                // exception is thrown before any assignment, leaving earlier thresholds unchanged.
                JSONObject nestObj = new JSONObject(resJsonObj.getString("data"));
                JSONObject dataObj = new JSONObject(nestObj.getString("data"));
                if(dataObj.has("0")) {
                    strategyECPMArr = new JSONArray(dataObj.getString("0"));
                    NYLogHelper.printI("广告价值策略: "+strategyECPMArr.toString());
                }
                if(dataObj.has("1")) {
                    strategyTotalECPMArr = new JSONArray(dataObj.getString("1"));
                    NYLogHelper.printI("总价值策略: "+strategyTotalECPMArr.toString());
                }
                if(dataObj.has("2")) {
                    JSONArray strategyRewardArr = new JSONArray(dataObj.getString("2"));
                    // The list is cleared before refilling, so the server list fully replaces the
                    // defaults; an empty array leaves no reward thresholds.
                    rewardAdCountArray.clear();
                    for (int i = 0; i < strategyRewardArr.length(); i++) {
                        rewardAdCountArray.add(strategyRewardArr.getInt(i));
                    }
                    NYLogHelper.printI("广告数量策略: "+rewardAdCountArray.toString());
                }
                // This is set whenever the outer "data" field exists. An absent "0" or "1" leaves
                // its thresholds empty.
                isGetStrategySuccess = true;
            }
        } catch (Exception e) {
            NYLogHelper.printE(e.getMessage());
        }
    }

    //检查ecpm策略是否上报
    public final void checkStrategyECPM() {
        try {
            if(!isGetStrategySuccess) {
                NYLogHelper.printI("策略未获取成功!!!");
                return;
            }
            // With thresholds [1, 5] and totalAdRevenue 3.2, ny_ad_value1 is sent and flagged,
            // while ny_ad_value2 waits for a later call.
            for (int i = 0; i < strategyECPMArr.length(); i++) {
                int ecpmValue = strategyECPMArr.getInt(i);
                String event_key = "ny_ad_value"+(i+1);
                // The cast expects the flag to have been stored as a Boolean; an unset key gives
                // the false default.
                boolean isSend = (Boolean) NYStorageUtils.getInstance().getData(event_key, false);
                if(isSend){
                    NYLogHelper.printI("已经上报过，不在上报数据: "+event_key);
                    continue;
                }
                if(totalAdRevenue >= ecpmValue ) {
                    NYAnalyticsManager.sendEvent(event_key, null);
                    // setData both flags the event and schedules a save, so the flag survives
                    // restarts.
                    NYStorageUtils.getInstance().setData(event_key, true);
                    NYLogHelper.printI("满足条件，上报数据: "+event_key);
                }
            }
            // The total thresholds compare against ad plus IAP revenue, the IAP cents turned into
            // dollars.
            float totalIAPValue = totalIAPRevenue/100+totalAdRevenue;

            // For example, 499 IAP and 1.2 ad revenue give 4.99 + 1.2 = 6.19, which meets every
            // threshold up to 6; total_revenue events are numbered by position.
            for (int i = 0; i < strategyTotalECPMArr.length(); i++) {
                int ecpmValue = strategyTotalECPMArr.getInt(i);
                String event_key = "total_revenue"+(i+1);
                boolean isSend = (Boolean) NYStorageUtils.getInstance().getData(event_key, false);
                if(isSend){
                    NYLogHelper.printI("已经上报过，不在上报数据: "+event_key);
                    continue;
                }
                if(totalIAPValue >= ecpmValue) {
                    NYAnalyticsManager.sendEvent(event_key, null);
                    NYStorageUtils.getInstance().setData(event_key, true);
                    NYLogHelper.printI("满足条件，上报数据: "+event_key);
                }
            }
        } catch (Exception e) {
            NYLogHelper.printE(e.getMessage());
        }
    }

    public void recordAdRevenue(float ad_revenue) {
        // Once the total reaches the float maximum, further revenue is ignored.
        if(totalAdRevenue >= Float.MAX_VALUE) return;
        Calendar calendar = Calendar.getInstance();
        // 24 * 60 * 60 * 1000 is one day in milliseconds; after that window, ad revenue is neither
        // added nor checked.
        if(calendar.getTime().getTime() - NYAppConfig.getCreateTime() > 24 * 60 * 60 * 1000) {
            NYLogHelper.printI("大于24小时: "+(calendar.getTime().getTime() - NYAppConfig.getCreateTime()));
            return;
        }

        totalAdRevenue += ad_revenue;
        // The check runs before the total is saved. The delayed save reads storageObj only when it
        // runs, so the AD_REVENUE put that follows is still included.
        checkStrategyECPM();
        NYStorageUtils.getInstance().setData(NYStorageUtils.StorageName.AD_REVENUE,totalAdRevenue);
    }

    public void recordIAPRevenue(float iap_revenue) {
        // Facebook is told of every purchase, even outside the window or at the float cap.
        NYFacebookManager.getInstance().onPurchase(iap_revenue);
        if(totalIAPRevenue >= Float.MAX_VALUE) return;
        // IAP revenue 首充事件
        if(totalIAPRevenue <= 0.0f){
            NYAnalyticsManager.sendEvent_new("first_purchase", "", NYAnalyticsManager.reportType_All);
            onFirstPurchase(iap_revenue);
        }
        // Unlike ad revenue, IAP revenue is added and saved even after the window; only the
        // threshold check is skipped.
        totalIAPRevenue += iap_revenue;
        NYStorageUtils.getInstance().setData(NYStorageUtils.StorageName.IAP_REVENUE,totalIAPRevenue);
        Calendar calendar = Calendar.getInstance();
        if(calendar.getTime().getTime() - NYAppConfig.getCreateTime() > 24 * 60 * 60 * 1000) {
            NYLogHelper.printI("大于24小时: "+(calendar.getTime().getTime() - NYAppConfig.getCreateTime()));
            return;
        }
        checkStrategyECPM();
    }


    public void recordRewardAdCount() {
        // Stopping two short of the int maximum keeps the increment from overflowing.
        if(totalRewardAdCount >= Integer.MAX_VALUE-2) return;
        // The count rises before the time check, so after the window it grows in memory but is
        // neither saved nor checked.
        totalRewardAdCount++;
        Calendar calendar = Calendar.getInstance();
        if(calendar.getTime().getTime() - NYAppConfig.getCreateTime() > 24 * 60 * 60 * 1000) {
            NYLogHelper.printI("大于24小时: "+(calendar.getTime().getTime() - NYAppConfig.getCreateTime()));
            return;
        }

        NYStorageUtils.getInstance().setData(NYStorageUtils.StorageName.REWARD_COUNT,totalRewardAdCount);
        // These thresholds do not wait for the strategy request; the defaults apply until
        // parseStrategy replaces them.
        for (Integer val : rewardAdCountArray) {
            // Names use the threshold itself rather than its position, so threshold 10 gives
            // ad_amount_10.
            String event_key = "ad_amount_"+val;
            boolean isSend = (Boolean) NYStorageUtils.getInstance().getData(event_key, false);
            if(isSend){
                NYLogHelper.printI("已经上报过，不在上报数据: "+event_key);
                continue;
            }
            if(totalRewardAdCount >= val)  {
                NYAnalyticsManager.sendEvent(event_key, null);
                NYStorageUtils.getInstance().setData(event_key, true);
            }
        }
    }


    /**
     * Returns true while no more than one day has passed since the create time from NYAppConfig.
     */
    public boolean checkInTime() {
        Calendar calendar = Calendar.getInstance();
        if(calendar.getTime().getTime() - NYAppConfig.getCreateTime() > 24 * 60 * 60 * 1000) {
            NYLogHelper.printI("大于24小时: "+(calendar.getTime().getTime() - NYAppConfig.getCreateTime()));
            return false;
        }
        return true;
    }

    // ny_ad_impression 广告收益上报
    // 参数:
    //value=value,
    //currency=USD,
    //af_revenue=value

    public void onAdRevenuePaid(MaxAd ad) {

        // Facebook receives every ad's revenue before the time and size filters apply.
        NYFacebookManager.getInstance().onAdRevenuePaid(ad.getRevenue());
        if(!NYStrategyUtils.getInstance().checkInTime()) return;
        double value = ad.getRevenue();
        // Revenue below 0.01 is not reported.
        if (value < 0.01) {
            return;
        }
        JSONObject j = new JSONObject();
        try {
            j.put("value",value);
            j.put("currency","USD");
            j.put("af_revenue",value);
            NYAnalyticsManager.sendEvent("ny_ad_impression", j.toString());
        } catch (JSONException e) {
            // A put failure is rethrown unchecked, so it reaches the caller instead of being
            // logged.
            throw new RuntimeException(e);
        }

    }

    public void onFirstPurchase(float value) { //首充上报
        if(!NYStrategyUtils.getInstance().checkInTime()) return;
        // Amounts are treated as cents, so 499 becomes 4.99 in the payload.
        float val = value/100;
        JSONObject j = new JSONObject();
        try {
            j.put("value",val);
            j.put("currency","USD");
            j.put("af_revenue",val);
            NYAnalyticsManager.sendEvent("ny_first_purchase", j.toString());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }


    public void  onMemberPurchase(float value) { //会员购买上报
        if(!NYStrategyUtils.getInstance().checkInTime()) return;
        // This uses the same cents conversion and window check as onFirstPurchase, under a
        // different event name.
        float val = value/100;
        JSONObject j = new JSONObject();
        try {
            j.put("value",val);
            j.put("currency","USD");
            j.put("af_revenue",val);
            NYAnalyticsManager.sendEvent("ny_member_purchase", j.toString());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
    public void recordAdImpression(String adType, MaxAd ad) {
        if(!NYStrategyUtils.getInstance().checkInTime()) return;
        // Unlike onAdRevenuePaid, there is no minimum revenue here.
        double value = ad.getRevenue();
        JSONObject j = new JSONObject();

        try {
            j.put("ad_platform","appLovin");
            j.put("ad_source",ad.getNetworkName());
            j.put("ad_format",ad.getFormat().getLabel());
            j.put("ad_unit_name",ad.getAdUnitId());
            j.put("value",value);
            j.put("currency","USD");
            j.put("af_revenue",value);
            // Only "Reward" and "Inter" get a type-specific event; every ad type gets
            // ny_ads_imp_rev_d0.
            if(adType.equals("Reward")){
                NYAnalyticsManager.sendEvent_new("ny_reward_imp", j.toString(), NYAnalyticsManager.reportType_FirebaseAndAppsflyer);
            }else if(adType.equals("Inter")){
                NYAnalyticsManager.sendEvent_new("ny_inter_imp", j.toString(), NYAnalyticsManager.reportType_FirebaseAndAppsflyer);
            }

            NYAnalyticsManager.sendEvent_new("ny_ads_imp_rev_d0", j.toString(), NYAnalyticsManager.reportType_FirebaseAndAppsflyer);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

}
