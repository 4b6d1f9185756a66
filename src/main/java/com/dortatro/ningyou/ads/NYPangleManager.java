/*
 * Lazily created singleton that reports MAX ad revenue to the Pangle SDK. init does not start any
 * SDK: it only sets isInit when app meta-data "pangle_roas" equals "1". Once isInit is set,
 * onAdRevenuePaid builds a JSON object for each paid event and passes it to PAGSdk.setAdRevenue.
 * The object holds a fresh random event id, the revenue, the country code from the AppLovin
 * configuration, network and placement details, and a fixed mediation-platform string.
 */
package com.dortatro.ningyou.ads;

import com.applovin.mediation.MaxAd;
import com.applovin.sdk.AppLovinSdk;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;
import com.dortatro.ningyou.uitls.NYAppConfig;
import com.dortatro.ningyou.uitls.NYLogHelper;
import com.dortatro.ningyou.uitls.NYUitls;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class NYPangleManager {
    public static NYPangleManager _instance = null;

    public boolean isInit = false;

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static NYPangleManager getInstance() {
        if (_instance == null) {
            _instance = new NYPangleManager();
        }
        return _instance;
    }

    //Pangle无需再手动初始化
    public void init() {

        String roas = NYUitls.getMetaDataValue(NYAppConfig.getContext(), "pangle_roas"); // 增加是否接入roas判断
        NYLogHelper.printI(" pangle roas:" + roas);
        // Any value other than "1" leaves isInit false, so onAdRevenuePaid returns at once for
        // every event.
        if (!roas.equals("1")) {
            NYLogHelper.printI("未开启 pangle roas");
            return;
        }
        isInit = true;
    }

    //Pangle
    public void onAdRevenuePaid(MaxAd ad) {

        if (!isInit) return;

        double revenueInUSD = ad.getRevenue();
        // The country code comes from the AppLovin SDK configuration, not from the ad itself.
        String countryCode = AppLovinSdk.getInstance(NYAppConfig.getContext()).getConfiguration().getCountryCode();
        String networkName = ad.getNetworkName();
        String adUnitId = ad.getAdUnitId();
        String adFormat = ad.getFormat().toString();
        String placement = ad.getPlacement();
        String networkPlacement = ad.getNetworkPlacement();

        JSONObject adRevenueJson = new JSONObject();
        try {
            // Each report gets its own random id, so two events with the same ad data still carry
            // distinct ids.
            adRevenueJson.put("event_id", getUUIDEventId());
            adRevenueJson.put("revenue", revenueInUSD);
            adRevenueJson.put("country_code", countryCode);
            adRevenueJson.put("network_name", networkName);
            adRevenueJson.put("ad_unit_id", adUnitId);
            adRevenueJson.put("ad_format", adFormat);
            adRevenueJson.put("placement", placement);
            adRevenueJson.put("network_placement", networkPlacement);
            // A fixed value that tells Pangle the revenue came through the AppLovin MAX SDK.
            adRevenueJson.put("device_ad_mediation_platform", "applovin_max_sdk");
        } catch (JSONException e) {
        }

        PAGSdk.setAdRevenue(adRevenueJson);
    }

    /**
     * Returns a new random UUID as its standard hyphenated text.
     */
    public final String getUUIDEventId() {
        UUID uuid = UUID.randomUUID();
        if (uuid == null) {
            return "";
        } else {
            return uuid.toString();
        }
    }
}
