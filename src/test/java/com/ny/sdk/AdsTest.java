/*
 * Robolectric tests that drive NYDataAPI's ad calls and judge the outcome by the callback code,
 * the views added over MainActivity's content, the main looper's clock and the log lines that logs
 * returns for each tag. Most tests first call ready, which starts the ads with one unit of each
 * type and waits until all four have loaded. show then runs one call from the "shop" position and
 * waits for its callback. The static switches on AppLovinStandIn (revenue, noFill, showFails,
 * closeBeforeReward) set how the following loads and shows behave.
 */
package com.ny.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.sdk.AppLovinStandIn;
import com.dortatro.ningyou.NYDataAPI;
import com.dortatro.ningyou.ads.NYRewardAds;
import com.dortatro.ningyou.callback.NYADCallback;
import com.dortatro.ningyou.uitls.NYStrategyUtils;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.function.BiConsumer;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

/** Jobs 4 to 8 (rewarded, interstitial, banner and native ads, ad revenue) and the rules they rest on. */
public class AdsTest extends AppTestBase {
    /**
     * One unit for each of the four ad types, and r1, i1, b1 and n1 are the unit names the
     * AppLovin log lines are counted by.
     */
    private static final String UNITS = "[{\"type\":\"Reward\",\"unit\":\"r1\"},{\"type\":\"Inter\",\"unit\":\"i1\"},"
            + "{\"type\":\"Banner\",\"unit\":\"b1\"},{\"type\":\"Native\",\"unit\":\"n1\"}]";
    /**
     * Each show call is a BiConsumer, so one loop can run the same check over rewarded,
     * interstitial and native shows.
     */
    private static final BiConsumer<String, NYADCallback> REWARD = (from, cb) -> NYDataAPI.getInstance().showReward(from, cb);
    private static final BiConsumer<String, NYADCallback> INSERT = (from, cb) -> NYDataAPI.getInstance().showInsert(from, cb);
    /**
     * The native show also takes a layout JSON, whose width, height, x and y the native view test
     * checks.
     */
    private static final BiConsumer<String, NYADCallback> NATIVE =
            (from, cb) -> NYDataAPI.getInstance().showNativeAd(from, "{\"width\":300,\"height\":250,\"x\":10,\"y\":20}", cb);

    @Test
    public void aRewardedShowEndsIn0WithItsRevenueReported() {
        ready(startApp());
        AppLovinStandIn.revenue = 0.02;
        Result r = show(REWARD);
        assertEquals("0", r.code);
        // The ecpm in the callback data equals the revenue set before the show, 0.02.
        assertEquals(0.02, r.data.get("ecpm"));
        assertTrue(logs("SensorsData").stream().anyMatch(m -> m.startsWith("track ny_ads_imp_rev ")
                && m.contains("\"revenue_type\":\"Reward\"") && m.contains("\"ad_position\":\"shop\"")));
    }

    @Test
    public void anInterstitialShowEndsIn0AndTheNextOneLoads() {
        ready(startApp());
        assertEquals("0", show(INSERT).code);
        waitFor(() -> NYDataAPI.getInstance().isInsertReady());
    }

    @Test
    public void aBannerShownAtTheBottomIsAttachedVisibleThenHiddenAndShownAgainAtTheTop() {
        MainActivity activity = ready(startApp());
        NYDataAPI.getInstance().showBanner("home", "bottom");
        MaxAdView banner = contentChild(activity, MaxAdView.class);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Advancing the clock by one refresh period lets the banner's timed refresh run and log
        // its show.
        looper.idleFor(Duration.ofMillis(MaxAdView.REFRESH_MILLIS));
        assertTrue(logged("AppLovin", "showAd BANNER b1"));
        NYDataAPI.getInstance().hideBanner();
        assertEquals(View.INVISIBLE, banner.getVisibility());
        NYDataAPI.getInstance().showBanner("level_end", "top");
        looper.idle();
        // The second showBanner moves the same view, and top 0 puts it at the content's top edge.
        assertEquals(0, banner.getTop());
        long loads = count("AppLovin", "loadAd BANNER b1");
        NYDataAPI.getInstance().showBanner("shop", "bottom"); // while shown: refresh goes on at its pace
        // Drains the due tasks, capped at 50, so that a task which keeps reposting itself fails
        // the isIdle check instead of hanging the test.
        for (int i = 0; i < 50 && !looper.isIdle(); i++) {
            looper.runOneTask();
        }
        assertTrue(looper.isIdle());
        // The repeated showBanner started no extra load.
        assertEquals(loads, count("AppLovin", "loadAd BANNER b1"));
        looper.idleFor(Duration.ofMillis(MaxAdView.REFRESH_MILLIS));
        // The next load comes only after one more full refresh period.
        assertEquals(loads + 1, count("AppLovin", "loadAd BANNER b1"));
    }

    @Test
    public void aBannerAskedForBeforeItsFirstLoadIsStillShownAfterIt() {
        // ready is not used here: showBanner comes right after startAds, before the banner's first
        // load is logged.
        MainActivity activity = startApp();
        NYDataAPI.getInstance().startAds("key", UNITS);
        NYDataAPI.getInstance().showBanner("home", "bottom");
        waitFor(() -> logged("AppLovin", "loadAd BANNER b1"));
        // The banner is visible, so the earlier request was kept and applied once the load came
        // in.
        assertEquals(View.VISIBLE, contentChild(activity, MaxAdView.class).getVisibility());
    }

    @Test
    public void aNativeAdIsLaidOutFromItsJsonOverTheActivityThenHidden() {
        MainActivity activity = ready(startApp());
        // A fresh Result only receives the callback, and this test checks views, not the code.
        NATIVE.accept("home", new Result());
        // Picks the ViewGroup whose first child is a MaxNativeAdView, which tells the native
        // container apart from the banner over the same content.
        ViewGroup container = contentChild(activity, ViewGroup.class, MaxNativeAdView.class);
        View ad = container.getChildAt(0);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(Arrays.asList(300, 250), Arrays.asList(ad.getLayoutParams().width, ad.getLayoutParams().height));
        // x and y from the JSON become the ad's translation, 10 and 20.
        assertEquals(Arrays.asList(10f, 20f), Arrays.asList(ad.getTranslationX(), ad.getTranslationY()));
        NYDataAPI.getInstance().hideNativeAd();
        assertEquals(View.INVISIBLE, container.getVisibility());
    }

    @Test
    public void onePaidImpressionReachesEverySink() {
        startApp();
        AppLovinStandIn.revenue = 0.02; // the native load is the one impression that pays
        ready(null);
        // revenue was set after startApp but before ready, so only loads inside ready see it, and
        // each count of 1 shows the one paid impression reaching that sink once.
        assertEquals(1, count("FirebaseAnalytics", "logEvent ad_impression "));
        assertEquals(1, count("FirebaseAnalytics", "logEvent ad_impression_revenue "));
        assertEquals(1, count("SensorsData", "track ny_ads_imp_rev "));
        assertEquals(1, count("AppsFlyer", "logAdRevenue "));
        assertEquals(1, count("Mintegral", "track "));
        assertEquals(1, count("Pangle", "setAdRevenue "));
    }

    @Test
    public void showsBeforeAnyUnitEndIn3() {
        startApp();
        for (BiConsumer<String, NYADCallback> s : Arrays.asList(REWARD, INSERT, NATIVE)) {
            // Without startAds no unit is known, so all three show types answer 3.
            assertEquals("3", show(s).code);
        }
    }

    @Test
    public void showsWithNothingLoadedEndIn1AndLoadAgain() {
        startApp();
        // noFill makes every load fail, and the wait below holds until both full-screen types have
        // logged a failed load.
        AppLovinStandIn.noFill = true;
        NYDataAPI.getInstance().startAds("key", UNITS);
        waitFor(() -> loadFailed("REWARDED") && loadFailed("INTER"));
        for (BiConsumer<String, NYADCallback> s : Arrays.asList(REWARD, INSERT, NATIVE)) {
            assertEquals("1", show(s).code);
        }
        // Count 2 is the load from startAds plus one started by the failed show, because the clock
        // was not advanced to reach the timed retry.
        assertEquals(2, count("AppLovin", "loadAd REWARDED r1"));
        assertEquals(2, count("AppLovin", "loadAd INTER i1"));
    }

    @Test
    public void aRewardedAdClosedBeforeItsRewardEndsIn4EvenAfterARewardedOne() {
        ready(startApp());
        assertEquals("0", show(REWARD).code);
        waitFor(() -> NYDataAPI.getInstance().isRewardReady());
        // A first full reward does not carry over, so with closeBeforeReward set the next close
        // still ends in 4.
        AppLovinStandIn.closeBeforeReward = true;
        assertEquals("4", show(REWARD).code);
    }

    @Test
    public void anAdShownOnLoadBeforeAnyShowRewardClosesAndLoadsAgain() {
        startApp();
        // With this flag the rewarded ad shows as soon as it loads, before any showReward call.
        NYRewardAds.immediatelyRewardAdShow = true;
        NYDataAPI.getInstance().startAds("key", UNITS);
        // Runs main-looper tasks one at a time until that unrequested show is logged, then clears
        // the flag.
        while (!logged("AppLovin", "showAd REWARDED r1")) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        NYRewardAds.immediatelyRewardAdShow = false;
        // The ad has to close and load again by itself, and a normal show afterwards still ends in
        // 0.
        waitFor(() -> NYDataAPI.getInstance().isRewardReady());
        assertEquals("0", show(REWARD).code);
    }

    @Test
    public void aDisplayFailureEndsIn2AndLoadsAgain() {
        ready(startApp());
        // showFails makes the display fail after a good load, so both types answer 2, and the wait
        // below proves both reloaded.
        AppLovinStandIn.showFails = true;
        assertEquals("2", show(REWARD).code);
        assertEquals("2", show(INSERT).code);
        waitFor(() -> NYDataAPI.getInstance().isRewardReady() && NYDataAPI.getInstance().isInsertReady());
    }

    @Test
    public void aFailedLoadIsLoadedAgainAfterTwoSeconds() {
        startApp();
        AppLovinStandIn.noFill = true;
        NYDataAPI.getInstance().startAds("key", UNITS);
        waitFor(() -> loadFailed("REWARDED") && loadFailed("INTER"));
        // 1900 ms on there has been no reload yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(1, count("AppLovin", "loadAd REWARDED r1"));
        assertEquals(1, count("AppLovin", "loadAd INTER i1"));
        // 100 ms more makes 2000 and brings exactly one reload for each type.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(2, count("AppLovin", "loadAd REWARDED r1"));
        assertEquals(2, count("AppLovin", "loadAd INTER i1"));
    }

    @Test
    public void totalAdsRevenueIsSentOncePastOneCentThenTheCacheIsReset() {
        MainActivity activity = ready(startApp());
        // 0.006 stays under one cent, so nothing is sent and the cache holds 0.006.
        AppLovinStandIn.revenue = 0.006;
        assertEquals("0", show(INSERT).code);
        assertEquals(0, count("FirebaseAnalytics", "logEvent Total_Ads_Revenue_001 "));
        assertEquals(0.006f, cache(activity), 1e-6f);
        waitFor(() -> NYDataAPI.getInstance().isInsertReady());
        // The second show brings the total to 0.012, past 0.01, so Total_Ads_Revenue_001 is logged
        // once and the cache drops back to 0.
        assertEquals("0", show(INSERT).code);
        assertEquals(1, count("FirebaseAnalytics", "logEvent Total_Ads_Revenue_001 "));
        assertEquals(0f, cache(activity), 0f);
    }

    @Test
    public void aRewardCountThresholdEventIsSentOnce() {
        startApp();
        // Waits for the strategy fetch, so that rewardAdCountArray holds the thresholds 3, 10 and
        // 30.
        waitFor(() -> NYStrategyUtils.getInstance().isGetStrategySuccess);
        assertEquals(Arrays.asList(3, 10, 30), NYStrategyUtils.rewardAdCountArray);
        ready(null);
        // Four shows pass 3 but not 10, so ad_amount_3 is tracked once, even though the count goes
        // on to 4.
        for (int i = 0; i < 4; i++) {
            waitFor(() -> NYDataAPI.getInstance().isRewardReady());
            assertEquals("0", show(REWARD).code);
        }
        assertEquals(1, count("SensorsData", "track ad_amount_3 "));
        assertEquals(0, count("SensorsData", "track ad_amount_10 "));
    }

    /** Unity starts the ads and waits until every unit has loaded once. */
    private static MainActivity ready(MainActivity activity) {
        NYDataAPI api = NYDataAPI.getInstance();
        api.startAds("key", UNITS);
        // The banner has no ready check, so its first logged load serves as one.
        waitFor(() -> api.isRewardReady() && api.isInsertReady() && api.isNativeAdReady()
                && logged("AppLovin", "loadAd BANNER b1"));
        return activity;
    }

    private static Result show(BiConsumer<String, NYADCallback> show) {
        Result r = new Result();
        show.accept("shop", r);
        // OnResult sets code last, after data, so a non-null code means data is in place too.
        waitFor(() -> r.code != null);
        return r;
    }

    private static boolean loadFailed(String adType) {
        // Matches only the ad_event lines with status 5 for the given adType, which this test
        // takes as failed loads.
        return logs("SensorsData").stream().anyMatch(m -> m.startsWith("track ad_event ")
                && m.contains("\"status\":5") && m.contains("\"adType\":\"" + adType + "\""));
    }

    private static long count(String tag, String start) {
        // Matches by prefix, which is why callers end start with a space: "track ad_amount_3 "
        // then does not also match ad_amount_30.
        return logs(tag).stream().filter(m -> m.startsWith(start)).count();
    }

    private static float cache(Activity activity) {
        // Gives -1 when nothing was ever cached, so a read of 0 means the cache was reset, not
        // that it is missing.
        return activity.getSharedPreferences("TaichiTroasCache", Context.MODE_PRIVATE).getFloat("TaichiTroasCache", -1);
    }

    /** The view added over the activity's content that is a `type` (holding a `holds`, if given). */
    @SuppressWarnings("unchecked")
    private static <T extends View> T contentChild(Activity activity, Class<T> type, Class<?>... holds) {
        // Only the direct children of the content view are searched.
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View v = content.getChildAt(i);
            // The cast to ViewGroup is reached only when holds is given, so type must then be a
            // ViewGroup subtype.
            if (type.isInstance(v) && (holds.length == 0
                    || ((ViewGroup) v).getChildCount() > 0 && holds[0].isInstance(((ViewGroup) v).getChildAt(0)))) {
                return (T) v;
            }
        }
        // Fails the test when no child matches, rather than returning null.
        throw new AssertionError("no " + type.getSimpleName() + " over the activity");
    }

    /**
     * Records the last OnResult and is shared by show and the native view test.
     */
    static class Result implements NYADCallback {
        volatile String code;
        HashMap data;

        @Override
        public void OnResult(String code, HashMap data) {
            this.data = data;
            this.code = code;
        }
    }
}
