/*
 * Turns each AppLovin MAX paid-impression callback into revenue reports. doNYAdRevenue first runs
 * onAdRevenuePaid, which sends Firebase impression events and keeps a running revenue total in
 * SharedPreferences. It then builds one JSON payload that is sent under two event names through
 * NYAnalyticsManager, logs the same revenue to AppsFlyer and feeds NYStrategyUtils counters. The
 * preferences handle and its editor are static and are created lazily on the first call from
 * NYAppConfig's context, so that context must be set before any revenue arrives. The nested
 * classes hold the event name, JSON keys and revenue-type strings that callers pass in.
 */
package com.dortatro.ningyou.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.applovin.mediation.MaxAd;
import com.appsflyer.AFAdRevenueData;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.MediationNetwork;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dortatro.ningyou.analytics.NYAnalyticsManager;
import com.dortatro.ningyou.uitls.NYAppConfig;
import com.dortatro.ningyou.uitls.NYStrategyUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日志上报公用函数 <br>
 * 记录广告收入信息 <br>
 */
public class NYAdRevenue{
    
    /**
     * Shared by every call and null until the first onAdRevenuePaid, which creates the editor
     * below from it in the same step, so the two are always set together.
     */
    public static SharedPreferences taichiPref;
    public static SharedPreferences.Editor taichiSharedPreferencesEditor;
    /**
     * 记录广告收入和taici的TROAS
     *
     * @param ad 广告信息
     */
    public  static void onAdRevenuePaid(MaxAd ad){

        NYStrategyUtils.getInstance().onAdRevenuePaid(ad);
        // This lazy setup needs NYAppConfig.getContext() to be non-null at the first paid
        // impression; after that, the same preferences file and editor are reused.
        if (taichiPref==null) {
            taichiPref = NYAppConfig.getContext().getSharedPreferences("TaichiTroasCache", Context.MODE_PRIVATE);
            taichiSharedPreferencesEditor = taichiPref.edit();
        }
       
		//收集广告收入(TroasLTPD)：
		double TaichiTroas = ad.getRevenue();
		//发送firebase标准广告收入事件(Ad_Revenue_Impression)：
		FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(NYAppConfig.getContext());
		// One bundle serves both impression events below, with revenue stored as a double under
		// the key value and a fixed USD currency.
		Bundle impression_params = new Bundle();
		impression_params.putString("ad_platform","appLovin");
		impression_params.putString("ad_source",ad.getNetworkName());
		impression_params.putString("ad_format",ad.getFormat().getLabel());
		impression_params.putString("ad_unit_name",ad.getAdUnitId());
		impression_params.putDouble("value",TaichiTroas);
		impression_params.putString("currency", "USD"); // All Applovin revenue is sent in USD
		//发送事件
		mFirebaseAnalytics.logEvent("ad_impression", impression_params);
		mFirebaseAnalytics.logEvent("ad_impression_revenue", impression_params);
		
		//累计广告收入至sp缓存：
		
		float Total_Ads_Revenue = (float) (taichiPref.getFloat("TaichiTroasCache", 0) + TaichiTroas);
		//判断taichi广告收益是否满足发送事件条件
		if(Total_Ads_Revenue >= 0.01) {

			// 1.发送一次:
			Bundle Troas_LTPD_params = new Bundle();
			// Worked example: a cached 0.004 plus a new 0.007 gives 0.011, which reaches the 0.01
			// threshold, so 0.011 is reported here and the cache resets to 0. A cached 0.004 plus
			// 0.003 gives 0.007, which is only written back. The sum is cast to float because the
			// cache is stored with putFloat.
			Troas_LTPD_params.putDouble("value", Total_Ads_Revenue);
			Troas_LTPD_params.putString("currency", "USD"); // All Applovin revenue is sent in USD
			mFirebaseAnalytics.logEvent("Total_Ads_Revenue_001", Troas_LTPD_params);
			// 2.清空taichiTRoas缓存
			taichiSharedPreferencesEditor.putFloat("TaichiTroasCache",0);
		}else{
			// 更新taichiTRoas缓存，但不发送事件
			taichiSharedPreferencesEditor.putFloat("TaichiTroasCache",Total_Ads_Revenue);
		}
	 
        // Writes whichever value the branch above put, synchronously, so the running total
        // persists across process restarts; the boolean result is not checked.
        taichiSharedPreferencesEditor.commit();
    }

    /**
     * 静默打点函数---发送包括networkName在内的事件上报
     *
     * @param revenueType 收入类型
     * @param fromStr 位置类型
     * @param ad 广告信息
     */
    public static void doNYAdRevenue(String revenueType, String fromStr, MaxAd ad){
        // Only JSONException is caught here, so an exception thrown by the Firebase, AppsFlyer or
        // strategy calls propagates to the revenue listener that called this method.
        try {
            // The cumulative Firebase reporting runs before any JSON is built, so it has already
            // happened if building the payload fails.
            onAdRevenuePaid(ad);
            JSONObject json = new JSONObject();
             //广告收益
            double adRevenue = ad.getRevenue();
            // 广告收入类型
            json.put(EventParam.REVENUE_TYPE, revenueType);
            // 广告收入
            json.put(EventParam.REVENUE_AF, adRevenue);
            // The same revenue goes under three keys (af_revenue, value, ad_revenue1), and COUNTRY
            // is always the literal NONE rather than a looked-up region.
            json.put(EventParam.REVENUE_FIREBASE, adRevenue);
            json.put(EventParam.AD_REVENUE, adRevenue);
             // 地区
            json.put(EventParam.COUNTRY, "NONE");
            // 广告展示地点
            json.put(EventParam.AD_POSITION, fromStr);
            // 广告ID
            json.put(EventParam.AD_UNIT, ad.getAdUnitId());
            // the name of the network that showed the ad
            json.put(EventParam.NETWORK_NAME, ad.getNetworkName());
            // 网络广告单元标识符
            json.put(EventParam.NETWORK_PLACEMENT, ad.getNetworkPlacement());
            // 素材iD
            json.put(EventParam.CREATIVE_ID, ad.getCreativeId());
           
            // The identical payload is sent twice, once under ny_ads_imp_rev and once under
            // event_revenue.
            NYAnalyticsManager.sendEvent(EventName.REVENUE, json.toString());
            NYAnalyticsManager.sendEvent("event_revenue" ,json.toString());

            
            // AppsFlyer ad revenue
            AFAdRevenueData adRevenueData = new AFAdRevenueData(ad.getNetworkName(), MediationNetwork.APPLOVIN_MAX, "USD", ad.getRevenue());
            // The currency is USD, the same as in the Firebase events, and null passes no
            // additional parameters.
            AppsFlyerLib.getInstance().logAdRevenue(adRevenueData, null);

            // Revenue is scaled by 100 before recording, so 0.0123 becomes about 1.23; the float
            // cast applies to the revenue before the multiplication.
            NYStrategyUtils.getInstance().recordAdRevenue((float) ad.getRevenue()*100);
            //记录rewarded广告的次数
            if (revenueType.equals(NYAdRevenue.RevenueType.Reward))
                NYStrategyUtils.getInstance().recordRewardAdCount();
            NYStrategyUtils.getInstance().recordAdImpression(revenueType, ad);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * DATA API 事件名
     */
    public static class EventName {
        /**
         * 广告收益
         */
        public static final String REVENUE = "ny_ads_imp_rev";
    }

    /**
     * DATA API 事件参数
     */
    public static class EventParam {
        /**
         * 广告收益类型, 取值Inter or Reward or Banner or Native or Purchase
         */
        public static final String REVENUE_TYPE = "revenue_type";
        /**
         * 广告收益
         */
        public static final String REVENUE_AF = "af_revenue";
        /**
         * 广告收益
         */
        public static final String REVENUE_FIREBASE = "value";
        /**
         * 广告收益
         */
        public static final String AD_REVENUE = "ad_revenue1";
        /**
         * 充值价格
         */
        public static final String PURCHASE_PRICE =  "purchase_price1";
        /**
         * 地区
         */
        public static final String COUNTRY = "country";
        /**
         * 广告ID
         */
        public static final String AD_UNIT = "ad_unit";
        /**
         * 广告观看位置
         */
        public static final String AD_POSITION = "ad_position";
        /**
         * 充值位置
         */
        public static final String PURCHASE_POSITION = "purchase_position";
         /**
         * the name of the network that showed the ad
         */
        public static final String NETWORK_NAME = "networkName";
         /**
         * 网络广告单元标识符 
         */
        public static final String NETWORK_PLACEMENT = "networkPlacement";

        /**
         * 素材iD
         */
        public static final String CREATIVE_ID = "creative_id";
    }

    /**
     * 收益类型--广告和付款
     */
    public static class RevenueType {
        /**
         * doNYAdRevenue compares these with equals, so callers must pass these exact strings, and
         * only Reward triggers the extra reward-ad count.
         */
        public static final String Inter = "Inter";
        public static final String Reward = "Reward";
        public static final String Banner = "Banner";
        public static final String Native = "Native";
        public static final String Purchase = "Purchase";
    }
}
