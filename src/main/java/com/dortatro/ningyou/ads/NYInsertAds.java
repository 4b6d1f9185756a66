/*
 * Wraps one AppLovin MAX interstitial ad unit and reports its results to the game through a
 * callback. The constructor creates the ad on the activity returned by NYAppConfig, attaches a
 * state listener and a revenue listener, and starts the first load. showInsert answers "1" at once
 * when no ad is loaded; otherwise it stores the caller's callback and placement and shows the ad.
 * The listener later answers that stored callback with "0" when the ad is closed or "2" when it
 * fails to display, and starts the next load in both cases. Load failures retry with an
 * exponential back-off counted in retryAttempt, and paid revenue goes to NYAdRevenue,
 * NYMintegralManager and NYPangleManager, tagged with the last placement.
 */
package com.dortatro.ningyou.ads;

import android.app.Activity;
import android.os.Handler;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.dortatro.ningyou.analytics.NYAnalyticsManager;
import com.dortatro.ningyou.callback.NYADCallback;
import com.dortatro.ningyou.uitls.NYAppConfig;
import com.dortatro.ningyou.uitls.NYLogHelper;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class NYInsertAds {

    // Interstitial Ad
    public MaxInterstitialAd interstitialAd;
    public String interFrom = "";
    /**
     * Static, so clicks from every NYInsertAds instance add up; this class never resets it, and
     * each callback's param map reports the running total.
     */
    public static int InterstitialClickCount = 0;

    public NYInsertAds(String unitID) {
        // Interstitial Ad
        interstitialAd = new MaxInterstitialAd(unitID, (Activity) NYAppConfig.getContext());

        MaxAdListener simpleAdStateListener = new MaxAdListener() {
            // 加载
            @Override
            public void onAdLoaded(MaxAd maxAd) {
                // A successful load resets the back-off, so the next failure waits 2 seconds
                // again.
                retryAttempt = 0;
                NYLogHelper.printI("插屏广告预加载成功!!!");
                // Within this class, 1 is the logAd code used for a successful preload, and
                // "PreLoad" stands in for the placement, since no show has happened yet.
                NYAnalyticsManager.logAd(1, "PreLoad", "INTER", maxAd.getAdUnitId(), maxAd.getNetworkName(),
                        maxAd.getNetworkPlacement(), maxAd.getCreativeId(), maxAd.getRevenue(), "0");
            }

            // 展示广告
            @Override
            public void onAdDisplayed(MaxAd maxAd) {
                String placement = maxAd.getPlacement();
                NYLogHelper.printI("onScreenAdDisplayed[" + placement + "]");
                NYAnalyticsManager.logAd(4, placement, "INTER", maxAd.getAdUnitId(),
                        maxAd.getNetworkName(),
                        maxAd.getNetworkPlacement(), maxAd.getCreativeId(), maxAd.getRevenue(), "0");
            }

            // 广告隐藏
            @Override
            public void onAdHidden(MaxAd maxAd) {
                NYLogHelper.printI("onScreenAdHidden");
                // The next ad starts loading before the caller hears of the close, so it may be
                // ready by the time the game asks again.
                interstitialAd.loadAd();
                // mcb is the callback stored by the most recent showInsert that reached showAd;
                // "0" reports a normal close.
                mcb.OnResult("0", getInterstitialCBParam(maxAd));
            }

            // 点击广告
            @Override
            public void onAdClicked(MaxAd maxAd) {
                // The count goes up before the click is logged, so any later callback map already
                // includes this click.
                InterstitialClickCount += 1;
                String placement = maxAd.getPlacement();
                NYLogHelper.printI("onScreenAdClicked[" + placement + "]");
                NYAnalyticsManager.logAd(3, placement, "INTER", maxAd.getAdUnitId(),
                        maxAd.getNetworkName(),
                        maxAd.getNetworkPlacement(), maxAd.getCreativeId(), maxAd.getRevenue(), "0");
            }

            // 加载失败
            @Override
            public void onAdLoadFailed(String s, MaxError maxError) {
                NYLogHelper.printI("onScreenAdLoadFailed:[" + maxError.getCode() + "]" + maxError.getMessage());
                NYAnalyticsManager.logAd(5, "PreLoad", "INTER", s, "", "",
                        "", 0.0, "" + maxError.getCode());
                retryAttempt++;
                // Worked example: attempt 1 waits 2^1 = 2 s (2000 ms), attempt 3 waits 8 s; from
                // attempt 6 on, the exponent stays at 6, so the wait never exceeds 64 s.
                long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));

                // Handler() with no arguments posts to the Looper of the thread running this
                // callback, and the retry runs there.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        interstitialAd.loadAd();
                    }
                }, delayMillis);
            }

            // 展示失败
            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
                String placement = maxAd.getPlacement();
                NYLogHelper.printI("onScreenAdDisplayFailed[" + placement + "]:[" + maxError.getCode() + "]" + maxError.getMessage());
                NYAnalyticsManager.logAd(6, placement, "INTER", maxAd.getAdUnitId(),
                        maxAd.getNetworkName(),
                        maxAd.getNetworkPlacement(), maxAd.getCreativeId(), maxAd.getRevenue(), "" + maxError.getCode());
                // Reloads before reporting, the same as onAdHidden, so a failed display does not
                // leave the unit without an ad.
                interstitialAd.loadAd();
                mcb.OnResult("2", getInterstitialCBParam(maxAd));
            }

        };

        MaxAdRevenueListener simpleAdInfoListener = new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd maxAd) {
                // interFrom holds the pos from the last showInsert that reached showAd, or ""
                // before any show.
                NYAdRevenue.doNYAdRevenue("Inter", interFrom, maxAd);
                NYMintegralManager.getInstance().onAdRevenuePaid(maxAd);
                NYPangleManager.getInstance().onAdRevenuePaid(maxAd);
            }
        };

        interstitialAd.setListener(simpleAdStateListener);
        interstitialAd.setRevenueListener(simpleAdInfoListener);
        interstitialAd.loadAd();
    }


    /**
     * Builds the map sent with results "0" and "2": empty for a null ad, otherwise the ad's
     * revenue under "ecpm" and the static click total under "click_count".
     */
    public final HashMap getInterstitialCBParam(MaxAd maxAd) {
        HashMap cb_param = new HashMap<>();
        if (null == maxAd) {
            return cb_param;
        }
        cb_param.put("ecpm", maxAd.getRevenue());
        cb_param.put("click_count", InterstitialClickCount);
        return cb_param;
    }

    // Interstitial Ad
    public int retryAttempt = 0;

    public void showInsert(String pos, NYADCallback cb) {
        // With no ready ad, this requests a load and answers "1" at once, without touching mcb or
        // interFrom, so pending events still go to the previous caller.
        if (!interstitialAd.isReady()) {
            interstitialAd.loadAd();
            cb.OnResult("1", null);
            return;
        }
        // The callback and placement must be stored before showAd, because the display, hide and
        // revenue events read them.
        mcb = cb;
        interFrom = pos;
        interstitialAd.showAd((Activity) NYAppConfig.getContext());
    }

    /**
     * Holds only one pending callback; a later successful showInsert replaces it.
     */
    public NYADCallback mcb;

    public boolean isInsertReady() {
        return interstitialAd.isReady();
    }

}
