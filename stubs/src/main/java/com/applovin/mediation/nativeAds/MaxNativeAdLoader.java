// Stand-in for AppLovin MAX (com.applovin.mediation.nativeAds.MaxNativeAdLoader): loads native ads of the stand-in network.
// Each load delivers a new view and then the ad's revenue, posted on the main looper.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinStandIn;

public class MaxNativeAdLoader {
    private final String adUnitId;
    private final Context context;
    private MaxNativeAdListener listener;
    private MaxAdRevenueListener revenueListener;

    public MaxNativeAdLoader(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
        this.context = context;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        Log.i("AppLovin", "loadAd NATIVE " + adUnitId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (AppLovinStandIn.noFill) {
                listener.onNativeAdLoadFailed(adUnitId, new MaxError(204, "No Fill"));
                return;
            }
            MaxAd ad = new MaxAd(adUnitId, MaxAdFormat.NATIVE);
            listener.onNativeAdLoaded(new MaxNativeAdView(context), ad);
            revenueListener.onAdRevenuePaid(ad);
        });
    }

    /**
     * Does nothing in this stub, unlike AppLovin MAX, where it frees the given native ad's
     * resources.
     */
    public void destroy(MaxAd ad) {
    }
}
