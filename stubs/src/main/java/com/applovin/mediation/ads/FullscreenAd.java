// Stand-in for AppLovin MAX: the shared part of MaxInterstitialAd and MaxRewardedAd (not an SDK class).
// A network that always has an ad, unless AppLovinStandIn says otherwise; callbacks are posted on the main looper.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinStandIn;

abstract class FullscreenAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private final MaxAdFormat format;
    MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    /** The loaded ad, until it is shown. */
    private MaxAd ad;

    FullscreenAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        Log.i("AppLovin", "loadAd " + format + " " + adUnitId);
        main.post(() -> {
            if (AppLovinStandIn.noFill) {
                listener.onAdLoadFailed(adUnitId, new MaxError(204, "No Fill"));
                return;
            }
            ad = new MaxAd(adUnitId, format);
            listener.onAdLoaded(ad);
        });
    }

    public boolean isReady() {
        return ad != null;
    }

    public void showAd(Activity activity) {
        Log.i("AppLovin", "showAd " + format + " " + adUnitId);
        boolean fails = AppLovinStandIn.showFails || ad == null;
        MaxAd shown = ad != null ? ad : new MaxAd(adUnitId, format);
        ad = null;
        main.post(() -> {
            if (fails) {
                listener.onAdDisplayFailed(shown, new MaxError(-1, "Display failed"));
                return;
            }
            listener.onAdDisplayed(shown);
            revenueListener.onAdRevenuePaid(shown);
            onShown(shown);
            listener.onAdHidden(shown);
        });
    }

    /** Called between the revenue and onAdHidden of a show. */
    void onShown(MaxAd shown) {
    }
}
