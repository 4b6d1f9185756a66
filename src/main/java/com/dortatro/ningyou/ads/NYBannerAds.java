/*
 * Owns one AppLovin MAX banner view that starts loading as soon as it is constructed. It is shown
 * or hidden by toggling its visibility rather than by removing it. showBanner records where the
 * request came from and which edge to use, attaches the view to the current Activity once and
 * turns auto-refresh on; hideBanner makes the view invisible and stops refresh. The load callback
 * links the two: a load that finishes with no show active leaves the banner hidden with refresh
 * stopped, and a pending request flagged by autoPlay is replayed. Each impression's revenue goes
 * to NYAdRevenue and to the Mintegral and Pangle managers.
 */
package com.dortatro.ningyou.ads;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.dortatro.ningyou.analytics.NYAnalyticsManager;
import com.dortatro.ningyou.uitls.NYAppConfig;
import com.dortatro.ningyou.uitls.NYLogHelper;

public class NYBannerAds {

    /**
     * Set when a show is requested. It makes every later load replay showBanner until a call
     * reaches the view.
     */
    public Boolean autoPlay = false;
    /**
     * Placement label sent with display, click and revenue events; hideBanner resets it to NONE,
     * so revenue paid after a hide is tagged NONE.
     */
    public String bannerFrom = "NONE";
    /**
     * Only the exact string bottom selects Gravity.BOTTOM; any other value, including NONE, puts
     * the banner at the top.
     */
    public String bannerPos = "NONE";
    /**
     * True from a completed showBanner until the next hideBanner that finds the view visible;
     * onAdLoaded reads it to decide whether a finished load may stay on screen.
     */
    public boolean showBannering= false;
    public MaxAdView adView;

    public NYBannerAds(String banner_ad_id) {
        // Built with NYAppConfig's context, which showBanner later casts to Activity, so that
        // context must be an Activity by the time a show is requested.
        adView = new MaxAdView(banner_ad_id, NYAppConfig.getContext());
        adView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdExpanded(MaxAd ad) {
                NYLogHelper.printI("onBannerAdExpanded");
            }

            @Override
            public void onAdCollapsed(MaxAd ad) {
                NYLogHelper.printI("onBannerAdCollapsed");
            }

            @Override
            public void onAdLoaded(MaxAd ad) {
                NYLogHelper.printI("Banner广告预加载成功!!!");
                // The first logAd argument is the event code used throughout this listener: 1
                // preload, 3 click, 4 display, 5 load failure, 6 display failure.
                NYAnalyticsManager.logAd(1, "PreLoad", "BANNER", ad.getAdUnitId(),
                        ad.getNetworkName(), ad.getNetworkPlacement(),
                        ad.getCreativeId(), ad.getRevenue(), "0");
                if (autoPlay)
                    showBanner(bannerFrom, bannerPos);
                 // Runs after the autoPlay replay, so a replayed show sets showBannering first and
                 // the banner stays up. Refresh is stopped here as well, because hideBanner
                 // returns before stopping it when the view is already INVISIBLE.
                 if (!showBannering) {
                    adView.stopAutoRefresh();
                    // 未在展示时加载完成，保持隐藏
                    hideBanner();
                }
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                String fromx = ""+bannerFrom;
                NYLogHelper.printI("onBannerAdDisplayed["+fromx+"]");
                NYAnalyticsManager.logAd(4, fromx, "BANNER", ad.getAdUnitId(),
                        ad.getNetworkName(), ad.getNetworkPlacement(),
                        ad.getCreativeId(), ad.getRevenue(), "0");
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                NYLogHelper.printI("onBannerAdHidden");
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                String fromx = ""+bannerFrom;
                NYLogHelper.printI("onBannerAdClicked["+fromx+"]");
                NYAnalyticsManager.logAd(3, fromx, "BANNER", ad.getAdUnitId(),
                        ad.getNetworkName(), ad.getNetworkPlacement(),
                        ad.getCreativeId(), ad.getRevenue(), "0");
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                NYLogHelper.printI("onBannerAdLoadFailed:[" + error.getCode() + "]" + error.getMessage());
                // A load failure has no ad object, so the network fields are empty, revenue is 0
                // and the error code is sent as text.
                NYAnalyticsManager.logAd(5, "PreLoad", "BANNER", adUnitId,
                        "", "", "", 0, error.getCode()+"");
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                String fromx = ""+bannerFrom;
                NYLogHelper.printI("onBannerAdDisplayFailed["+fromx+"]:[" + error.getCode() + "]" + error.getMessage());
                NYAnalyticsManager.logAd(6, fromx, "BANNER", ad.getAdUnitId(),
                        ad.getNetworkName(), ad.getNetworkPlacement(),
                        ad.getCreativeId(), ad.getRevenue(), error.getCode()+"");
            }
        });

        adView.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd maxAd) {
                // Revenue is attributed to whatever bannerFrom holds at payment time, not at
                // display time.
                NYAdRevenue.doNYAdRevenue(NYAdRevenue.RevenueType.Banner, bannerFrom, maxAd);
                NYMintegralManager.getInstance().onAdRevenuePaid(maxAd);
                NYPangleManager.getInstance().onAdRevenuePaid(maxAd);
            }
        });

        showBannering= false;
        adView.loadAd();
    }

    public  void showBanner(String from, String pos) {
        bannerFrom =from;
        bannerPos = pos;
        // Set before the null check, so it stays true if no view exists; it is cleared at the end
        // only after the view has been placed and refresh started.
        autoPlay = true;
        // 判断banner是否创建
        if (adView == null) {
            return;
        }
        // 尚未添加到界面时添加
        if (adView.getParent() == null) {
            // 获取屏幕信息
            int width = NYAppConfig.getContext().getResources().getDisplayMetrics().widthPixels;
            // Banner高度
            int height = 150;
            // 创建广告布局参数
            FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(width, height);
            // 通过addContentView将广告View添加到Activity显示
            ((Activity) NYAppConfig.getContext()).addContentView(adView, adParams);
        }

        // Once the view is attached, later calls only change its gravity; the screen-wide width
        // and the 150-pixel height come from the first attachment.
        FrameLayout.LayoutParams adParams = (FrameLayout.LayoutParams) adView.getLayoutParams();
        adParams.gravity = "bottom".equals(bannerPos)? Gravity.BOTTOM : Gravity.TOP;
        adView.setLayoutParams(adParams);
        //开启广告刷新设置
        adView.startAutoRefresh();
        NYLogHelper.printI("banner pos: "+bannerPos);
        showBannering = true;
        autoPlay = false;
        // 判断当前banner是否已显示
        if (adView.getVisibility() == View.VISIBLE) {
            // When the view is already visible (a new view starts VISIBLE), position and refresh
            // are updated and the request counts as shown, so the first load keeps it.
            return;
        }
        // 设置VISIBLE 显示banner
        adView.setVisibility(View.VISIBLE);
        adView.invalidate();
    }

    public void hideBanner() {
        // Reset before the visibility check, so the label is cleared on every call, even when the
        // view is already hidden.
        bannerFrom = "NONE";
        // An already INVISIBLE view returns here with showBannering and refresh left as they are.
        // A view that has never been shown starts VISIBLE, so the first hide runs the full path.
        if (adView.getVisibility() == View.INVISIBLE)
            return;

        showBannering = false;
        // 设置INVISIBLE隐藏banner
        adView.setVisibility(View.INVISIBLE);
        adView.stopAutoRefresh();
        adView.invalidate();
    }
}
