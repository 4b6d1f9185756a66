/*
 * Lazily created singleton that forwards MAX ad revenue to the Mintegral revenue tracker (MBridge
 * SDK), attributed to the device's AppsFlyer UID. init reads app meta-data and continues only when
 * "mintegral_roas" is "1" and both the app id and the key are non-empty, then starts the MBridge
 * SDK. isInit becomes true only in the SDK's success callback. onAdRevenuePaid is called by the
 * interstitial, native and rewarded wrappers on each paid event, and does nothing until then.
 */
package com.dortatro.ningyou.ads;

import android.app.Application;

import com.applovin.mediation.MaxAd;
import com.appsflyer.AppsFlyerLib;
import com.mbridge.msdk.MBridgeSDK;
import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.mbridge.msdk.out.SDKInitStatusListener;
import com.mbridge.msdk.out.reveue.MBridgeRevenueManager;
import com.mbridge.msdk.out.reveue.MBridgeRevenueParamsEntityForMax;
import com.dortatro.ningyou.uitls.NYAppConfig;
import com.dortatro.ningyou.uitls.NYLogHelper;
import com.dortatro.ningyou.uitls.NYUitls;

import java.util.Map;

public class NYMintegralManager {

    public static NYMintegralManager _instance = null;

    public boolean isInit = false;

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static NYMintegralManager getInstance() {
        if (_instance == null) {
            _instance = new NYMintegralManager();
        }
        return _instance;
    }

    public void init(Application application) {

        String roas = NYUitls.getMetaDataValue(NYAppConfig.getContext(), "mintegral_roas"); // 增加是否接入roas判断
        NYLogHelper.printI(" mintegral roas:" + roas);
        // Any value other than "1" returns here, leaving isInit false, so every later revenue
        // event is ignored.
        if (!roas.equals("1")) {
            NYLogHelper.printI("未开启 mintegral roas");
            return;
        }

        String mintegralAppId = NYUitls.getMetaDataValue(NYAppConfig.getContext(), "mintegral_appid");
        String mintegralAppKey = NYUitls.getMetaDataValue(NYAppConfig.getContext(), "mintegral_key");

        if (mintegralAppId.isEmpty() || mintegralAppKey.isEmpty()) {
            NYLogHelper.printI("mintegral id or key is empty");
            return;
        }

        MBridgeSDK sdk = MBridgeSDKFactory.getMBridgeSDK();
        // The SDK turns the id and key into the configuration map that init expects.
        Map<String, String> map = sdk.getMBConfigurationMap(mintegralAppId, mintegralAppKey);

        NYLogHelper.printI("mintegral init");
        sdk.init(map, application, new SDKInitStatusListener() {
            @Override
            public void onInitSuccess() {
                NYLogHelper.printI("mintegral onInitSuccess");
                // Set asynchronously; revenue events that arrive before this point are dropped,
                // not queued.
                isInit = true;
            }

            @Override
            public void onInitFail(String msg) {
                // On failure isInit stays false, so tracking stays off for the rest of the process
                // unless init runs again and succeeds.
                NYLogHelper.printE("mintegral SDKInitStatusFail " + msg);
            }
        });

    }

    // AppsFlyer
    public void onAdRevenuePaid(MaxAd ad) {

        if (!isInit) return;

        String appsflyerUID = AppsFlyerLib.getInstance().getAppsFlyerUID(NYAppConfig.getContext());

        // "AppsFlyer" names the attribution platform, and its UID identifies this install to that
        // platform.
        MBridgeRevenueParamsEntityForMax entity = new MBridgeRevenueParamsEntityForMax("AppsFlyer", appsflyerUID);
        // The ad and its waterfall are passed as their toString text; the revenue and its
        // precision follow as separate values.
        entity.setMaxAdInfo(ad.toString(), ad.getWaterfall().toString());
        entity.setMaxRevenueInfo(ad.getRevenuePrecision(), ad.getRevenue());
        MBridgeRevenueManager.track(NYAppConfig.getContext(), entity);
    }

}
