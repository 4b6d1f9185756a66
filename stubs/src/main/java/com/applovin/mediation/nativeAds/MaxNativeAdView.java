// Stand-in for AppLovin MAX (com.applovin.mediation.nativeAds.MaxNativeAdView): the view of a native ad, a real (empty) View.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.widget.FrameLayout;

public class MaxNativeAdView extends FrameLayout {
    public MaxNativeAdView(Context context) {
        super(context);
    }
}
