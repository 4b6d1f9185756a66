// Stand-in for AppLovin MAX, test knobs (not an SDK class): what the stand-in ad network does differently.
package com.applovin.sdk;

public class AppLovinStandIn {
    /** Loads fail with MaxError code 204. */
    public static boolean noFill;
    /** showAd ends in onAdDisplayFailed. */
    public static boolean showFails;
    /** A rewarded show is hidden without onUserRewarded. */
    public static boolean closeBeforeReward;
    /** What each paid impression pays, in USD. */
    public static double revenue;

    public static void reset() {
        noFill = false;
        showFails = false;
        closeBeforeReward = false;
        revenue = 0.0;
    }
}
