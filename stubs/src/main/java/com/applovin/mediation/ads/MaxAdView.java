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
    /** The banner refresh interval. */
    public static final long REFRESH_MILLIS = 10000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable refreshLoad = this::refresh;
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
        handler.post(this::load);
    }

    /**
     * Turns refresh on: a refresh load comes after the refresh interval, then one each interval while refresh
     * stays on. When refresh is already on, nothing changes.
     */
    public void startAutoRefresh() {
        if (!refreshing) {
            refreshing = true;
            handler.postDelayed(refreshLoad, REFRESH_MILLIS);
        }
    }

    public void stopAutoRefresh() {
        refreshing = false;
        handler.removeCallbacks(refreshLoad);
    }

    private void refresh() {
        handler.postDelayed(refreshLoad, REFRESH_MILLIS);
        load();
    }

    private void load() {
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
    }
}
