/*
 * Owns the game's ad objects and sets up AppLovin MAX before creating them. Ad units arrive as a
 * JSON string through startAds. They become reward, banner, interstitial and native ad objects
 * only once that string is stored and the SDK has reported initialisation; whichever of the two
 * comes last triggers the build through loadAds. Show, hide and ready methods forward to the
 * current object of each type. When that type was never created, they do nothing, return false or
 * report error code 3.
 */
package com.dortatro.ningyou.manager;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.dortatro.ningyou.R;
import com.dortatro.ningyou.ads.NYAdType;
import com.dortatro.ningyou.ads.NYBannerAds;
import com.dortatro.ningyou.ads.NYInsertAds;
import com.dortatro.ningyou.ads.NYNativeAds;
import com.dortatro.ningyou.ads.NYRewardAds;
import com.dortatro.ningyou.callback.NYADCallback;
import com.dortatro.ningyou.uitls.NYAppConfig;
import com.dortatro.ningyou.uitls.NYLogHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class NYAdManager {
    public static NYAdManager _instance = null;

    /**
     * Set by the SDK initialisation callback; loadAds does nothing while it is false.
     */
    public boolean mInitOver = false;
    public String  mAdParams = null;

    /**
     * One object per ad type. Each stays null until loadAds sees an entry of that type, and a
     * later entry of the same type replaces it.
     */
    public NYRewardAds mrewardAdsNY = null;
    public NYInsertAds minsertAdsNY = null;
    public NYBannerAds mbannerAdsNY = null;
    public NYNativeAds mnativeAds = null;

    public static NYAdManager getInstance(){
        if(null == _instance){
            _instance = new NYAdManager();
        }
        return _instance;
    }

    public void init(boolean debug){
        // The SDK key comes from the applovin_SDK_Key string resource, and the mediation provider
        // is set to max.
        AppLovinSdkInitializationConfiguration initConfig = AppLovinSdkInitializationConfiguration.builder(NYAppConfig.getContext().getApplicationContext().getString(R.string.applovin_SDK_Key), NYAppConfig.getContext()).setMediationProvider("max").build();
        // Verbose logging is switched on before initialize is called, and the mediation debugger
        // is shown after initialisation completes.
        if(debug){
            NYLogHelper.printI("广告初始化使用Debug");
            AppLovinSdk.getInstance( NYAppConfig.getContext() ).getSettings().setVerboseLogging( true );
        }

        AppLovinSdk.getInstance(NYAppConfig.getContext()).initialize(initConfig, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(AppLovinSdkConfiguration appLovinSdkConfiguration) {
                NYLogHelper.printI("AppLovinSdk 初始化完成,初始化广告 ");
                // mInitOver must be set before loadAds runs, because loadAds returns early without
                // it.
                mInitOver = true;
                if(debug){
                    AppLovinSdk.getInstance( NYAppConfig.getContext() ).showMediationDebugger();
                }
                // 初始化广告
                loadAds();
            }
        });
    }


    public void loadAds(){
        // Returns without work if the SDK is not ready or no ad list has arrived. The other
        // trigger calls this again later, so startAds and SDK initialisation can happen in either
        // order.
        if(null == mAdParams || !mInitOver || mAdParams.isEmpty() ){
            return;
        }

        JSONArray array;
        try {
            // mAdParams is a JSON array of objects with "type" and "unit". A bad entry ends the
            // loop: entries before it keep their ad objects, later ones are skipped, and the error
            // is logged.
            array = new JSONArray(mAdParams);
            for(int i = 0; i < array.length(); i++){
                JSONObject adParam = array.getJSONObject(i);
                String type = adParam.getString("type");
                String unit = adParam.getString("unit");
                initAds(type,unit);
            }
        } catch (Exception e) {
            NYLogHelper.printE("loadAds: " + e.getMessage());
        }
    }

    public void startAds(String sdkKey, String ads, boolean isDebug){
        // The ad list is stored before loadAds so that an initialisation completing later still
        // finds it.
        mAdParams = ads;
        loadAds();
    }


    // 类型 1: 激励, 2: 横幅, 3: 插屏, 4: 原生
    public final void initAds(String type,String unit){
        if(type.equals(NYAdType.getTypeStr(1))){
            mrewardAdsNY = new NYRewardAds(unit);
        }else if(type.equals(NYAdType.getTypeStr(2))){
            mbannerAdsNY = new NYBannerAds(unit);
        }else if(type.equals(NYAdType.getTypeStr(3))){
            minsertAdsNY = new NYInsertAds(unit);
        }else  if(type.equals(NYAdType.getTypeStr(4))){
            mnativeAds = new NYNativeAds(unit);
        }else {
            NYLogHelper.printI("未知广告类型");
        }
    }


    public void showBanner(String bannerType,String position) {
        if(mbannerAdsNY == null) return;
        mbannerAdsNY.showBanner(bannerType, position);
    }

    public void hideBanner(){
        if(mbannerAdsNY == null) return;
        mbannerAdsNY.hideBanner();
    }

    public boolean isRewardReady() {
        if(mrewardAdsNY == null) return false;
        return mrewardAdsNY.isRewardReady();
    }

    /**
     * With no reward object, the callback gets code 3 and null right away and no ad is shown.
     */
    public void showReward(String position, NYADCallback cb) {
        if(mrewardAdsNY == null) {
            cb.OnResult("3", null);
            return;
        }
        mrewardAdsNY.showReward(position,cb);
    }

    public void showInsert(String position, NYADCallback cb) {
        if(minsertAdsNY == null)
        {
            // Same code 3 fallback as showReward.
            cb.OnResult("3", null);
            return;
        }
        minsertAdsNY.showInsert(position, cb);
    }

    public boolean isInsertReady()
    {
        if(minsertAdsNY == null) return false;
        return minsertAdsNY.isInsertReady();
    }

    public boolean isNativeAdReady() {
        if(mnativeAds == null) return false;
        return mnativeAds.isNativeAdReady();
    }

    /**
     * Same code 3 fallback when no native ad object exists; otherwise from and adInfo go straight
     * to NYNativeAds.showNative.
     */
    public void showNativeAd(String from, String adInfo, NYADCallback cb) {
        if(mnativeAds == null) {
            cb.OnResult("3", null);
            return;
        }
 
        mnativeAds.showNative(from, adInfo, cb);
    }

    public void hideNativeAd() {
        if(mnativeAds == null) return;
        mnativeAds.hideNative();
    }
}
