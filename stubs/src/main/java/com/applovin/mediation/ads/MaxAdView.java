// Stand-in for AppLovin MAX (com.applovin.mediation.ads.MaxAdView): a banner of the stand-in network, a real View.
// A load that runs while auto-refresh is on and the view is VISIBLE is also displayed and paid.
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinStandIn;

public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private boolean refreshing;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        load(false);
    }

    /** Posts a refresh load, which runs only if refresh is still on by then. */
    public void startAutoRefresh() {
        refreshing = true;
        load(true);
    }

    public void stopAutoRefresh() {
        refreshing = false;
    }

    private void load(boolean refresh) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (refresh && !refreshing) {
                return;
            }
            Log.i("AppLovin", "loadAd BANNER " + adUnitId);
            if (AppLovinStandIn.noFill) {
                listener.onAdLoadFailed(adUnitId, new MaxError(204, "No Fill"));
                return;
            }
            MaxAd ad = new MaxAd(adUnitId, MaxAdFormat.BANNER);
            listener.onAdLoaded(ad);
            if (refreshing && getVisibility() == VISIBLE) {
                Log.i("AppLovin", "showAd BANNER " + adUnitId);
                listener.onAdDisplayed(ad);
                revenueListener.onAdRevenuePaid(ad);
            }
        });
    }
}
