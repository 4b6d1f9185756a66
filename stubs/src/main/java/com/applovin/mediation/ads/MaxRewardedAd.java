// Stand-in for AppLovin MAX (com.applovin.mediation.ads.MaxRewardedAd): a rewarded unit of the stand-in network.
// The reward comes before onAdHidden, unless AppLovinStandIn.closeBeforeReward.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.sdk.AppLovinStandIn;

public class MaxRewardedAd extends FullscreenAd {
    private MaxRewardedAdListener rewardedListener;

    private MaxRewardedAd(String adUnitId) {
        super(adUnitId, MaxAdFormat.REWARDED);
    }

    /**
     * Each call makes a new ad in this stub, unlike AppLovin MAX, which gives one shared instance
     * per ad unit id.
     */
    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        return new MaxRewardedAd(adUnitId);
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
        this.rewardedListener = listener;
    }

    @Override
    void onShown(MaxAd shown) {
        if (!AppLovinStandIn.closeBeforeReward) {
            rewardedListener.onUserRewarded(shown, new MaxReward());
        }
    }
}
