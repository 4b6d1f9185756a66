/*
 * Wraps one MAX rewarded ad unit and turns its events into results for the game's callback. The
 * constructor takes the unit's shared MaxRewardedAd, attaches state and revenue listeners, and
 * starts the first load. showReward answers "1" at once when nothing is ready; otherwise it clears
 * isSuccess, stores the callback and placement, and shows the ad. onUserRewarded only sets
 * isSuccess, and onAdHidden then reloads and reports "0" if the reward was granted or "4" if not,
 * while a display failure reports "2". Load failures back off exponentially through retryAttempt,
 * and paid revenue goes to the same three reporters as the other wrappers, tagged with rewardFrom.
 */
package com.dortatro.ningyou.ads;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.dortatro.ningyou.analytics.NYAnalyticsManager;
import com.dortatro.ningyou.callback.NYADCallback;
import com.dortatro.ningyou.uitls.NYAppConfig;
import com.dortatro.ningyou.uitls.NYLogHelper;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class NYRewardAds {

    // Rewarded Ad
    public MaxRewardedAd mRewardedAd;

    /**
     * Static and shared by all instances; while true, every successful load, including the reload
     * started in onAdHidden, is shown at once.
     */
    public static boolean immediatelyRewardAdShow = false; // 激励广告加载完成直接播放
    public static boolean canPreloadRewardAd = false; // 激励广告是否预加载

    /**
     * Static, so clicks from every instance add up; this class never resets it, and each
     * callback's param map reports the running total.
     */
    public static int RewardClickCount = 0;

    public NYRewardAds(String unitID) {
        // Rewarded Ad
        mRewardedAd = MaxRewardedAd.getInstance(unitID, (Activity) NYAppConfig.getContext());

        MaxRewardedAdListener simpleRewardedAdStateListener = new MaxRewardedAdListener() {
            @Override
            public void onUserRewarded(MaxAd maxAd, MaxReward maxReward) {
                String placement = maxAd.getPlacement();
                // Only records the reward; the caller is told in onAdHidden, so the reward counts
                // as "0" only if this runs before the hide.
                isSuccess = true;

                NYAnalyticsManager.logAd(4, placement, "REWARDED", maxAd.getAdUnitId(),
                        maxAd.getNetworkName(),
                        maxAd.getNetworkPlacement(), maxAd.getCreativeId(), maxAd.getRevenue(), "0");

            }

            @Override
            public void onAdLoaded(MaxAd maxAd) {
                NYLogHelper.printI("激励广告预加载成功!!!");
                if (immediatelyRewardAdShow) {
                    NYLogHelper.printI("激励广告加载完成直接播放!!!");
                    // This show bypasses showReward, so mcb and rewardFrom keep the values from
                    // the previous showReward call (mcb is null before the first one).
                    mRewardedAd.showAd((Activity) NYAppConfig.getContext());
                } else {
                    NYLogHelper.printI("预加载激励广告成功!!!");
                }
                // A successful load restarts the back-off at 2 seconds.
                retryAttempt = 0;
                // A freshly loaded ad starts with no reward earned.
                isSuccess = false;

                NYAnalyticsManager.logAd(1, "PreLoad", "REWARDED", maxAd.getAdUnitId(),
                        maxAd.getNetworkName(),
                        maxAd.getNetworkPlacement(), maxAd.getCreativeId(), maxAd.getRevenue(), "0");
            }

            @Override
            public void onAdDisplayed(final MaxAd maxAd) {
            }

            @Override
            public void onAdHidden(MaxAd maxAd) {
                NYLogHelper.printI("onRewardAdHidden[" + maxAd.getPlacement() + "]");

                // Only logs; the result is decided below.
                if (!immediatelyRewardAdShow) {
                    Log.d("测试标签", "预加载激励广告播放完成!!!");
                }

                // Reloads before reporting, so the next ad starts loading whatever the caller does
                // next.
                mRewardedAd.loadAd();
                // Shown on load before any showReward: there is no caller to tell.
                if (mcb == null) return;

                // isSuccess is cleared after "0" is reported, so a later close without a reward is
                // not reported as "0"; showReward clears it again before each show.
                if (isSuccess) {
                    mcb.OnResult("0", getRewardCBParam(maxAd));
                    isSuccess = false;
                } else {
                    mcb.OnResult("4", getRewardCBParam(maxAd));  // 广告未满足条件就被关闭

                }
            }

            @Override
            public void onAdClicked(MaxAd maxAd) {
                // The count goes up before the click is logged, so the map sent on hide already
                // includes this click.
                RewardClickCount += 1;

                String placement = maxAd.getPlacement();
                NYLogHelper.printI("onRewardAdClicked[" + placement + "]");

                NYAnalyticsManager.logAd(3, placement, "REWARDED", maxAd.getAdUnitId(),
                        maxAd.getNetworkName(),
                        maxAd.getNetworkPlacement(), maxAd.getCreativeId(), maxAd.getRevenue(), "0");
            }

            @Override
            public void onAdLoadFailed(final String adUnitId, final MaxError error) {
                if (immediatelyRewardAdShow) {
                    Log.d("测试标签", "onAdLoadFailed: ");
                }

                NYLogHelper.printI("onRewardAdLoadFailed:[" + error.getCode() + "]," + error.getMessage());

                NYAnalyticsManager.logAd(5, "PreLoad", "REWARDED", adUnitId, "",
                        "", "", 0.0, "" + error.getCode());

                // 广告重试机制：按指数递增的间隔（最多 64 秒）重新加载广告
                retryAttempt++;
                // Worked example: retryAttempt 3 gives 2^3 = 8 s, or 8000 ms; from 6 onwards the
                // wait stays at 64000 ms.
                long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));

                // Handler() with no arguments posts to the Looper of the thread running this
                // callback, and the retry runs there.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRewardedAd.loadAd();
                    }
                }, delayMillis);
            }

            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
                String placement = maxAd.getPlacement();
                NYLogHelper.printI("onRewardAdDisplayFailed[" + placement + "]" + ":[" + maxError.getCode() + "]," + maxError.getMessage());

                NYAnalyticsManager.logAd(6, placement, "REWARDED", maxAd.getAdUnitId(),
                        maxAd.getNetworkName(),
                        maxAd.getNetworkPlacement(), maxAd.getCreativeId(), maxAd.getRevenue(), "" + maxError.getCode());
                mRewardedAd.loadAd();

                // Reloads first, then reports "2"; the null check skips the report when no
                // showReward has stored a callback.
                if (mcb != null) mcb.OnResult("2", getRewardCBParam(maxAd));
            }
        };

        MaxAdRevenueListener simpleAdInfoListener = new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd maxAd) {
                // rewardFrom is "NONE" until the first showReward that reaches showAd.
                NYAdRevenue.doNYAdRevenue("Reward", rewardFrom, maxAd);
                NYMintegralManager.getInstance().onAdRevenuePaid(maxAd);
                NYPangleManager.getInstance().onAdRevenuePaid(maxAd);
            }
        };

        mRewardedAd.setListener(simpleRewardedAdStateListener);
        mRewardedAd.setRevenueListener(simpleAdInfoListener);
        mRewardedAd.loadAd();
    }

    /**
     * Builds the map sent with results "0", "2" and "4": empty for a null ad, otherwise the ad's
     * revenue under "ecpm" and the static click total under "click_count".
     */
    public final HashMap getRewardCBParam(MaxAd maxAd) {
        HashMap cb_param = new HashMap<>();
        if (null == maxAd) {
            return cb_param;
        }
        cb_param.put("ecpm", maxAd.getRevenue());
        cb_param.put("click_count", RewardClickCount);
        return cb_param;
    }

    // Rewarded Ad
    public boolean isSuccess = false;
    public String rewardFrom = "NONE";
    /**
     * Holds only one pending callback; a later successful showReward replaces it.
     */
    public NYADCallback mcb;
    public int retryAttempt = 0;

    public boolean isRewardReady() {
        return mRewardedAd.isReady();
    }

    public void showReward(String pos, NYADCallback cb) {
        // With no ready ad, this requests a load and answers "1" at once, leaving mcb, rewardFrom
        // and isSuccess unchanged.
        if (!mRewardedAd.isReady()) {
            mRewardedAd.loadAd();
            cb.OnResult("1", null);
            return;
        }

        // 重置需要激励的回调
        isSuccess = false;
        // The callback and placement are stored before showAd, because the reward, hide and
        // revenue events read them.
        mcb = cb;
        rewardFrom = pos;
        mRewardedAd.showAd((Activity) NYAppConfig.getContext());
    }
}
