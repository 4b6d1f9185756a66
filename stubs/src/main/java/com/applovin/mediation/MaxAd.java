// Stand-in for AppLovin MAX (com.applovin.mediation.MaxAd): one ad of the stand-in network; it pays AppLovinStandIn.revenue.
package com.applovin.mediation;

import com.applovin.sdk.AppLovinStandIn;

public class MaxAd {
    private final String adUnitId;
    private final MaxAdFormat format;

    public MaxAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public double getRevenue() {
        return AppLovinStandIn.revenue;
    }

    public String getRevenuePrecision() {
        return "exact";
    }

    public String getNetworkName() {
        return "AppLovin";
    }

    public MaxAdFormat getFormat() {
        return format;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getNetworkPlacement() {
        return "standin_placement";
    }

    public String getCreativeId() {
        return "standin_creative";
    }

    /** No placement is given to showAd here, so there is none. */
    public String getPlacement() {
        return null;
    }

    public Object getWaterfall() {
        return "Waterfall{" + adUnitId + ": AppLovin}";
    }

    @Override
    public String toString() {
        return "MaxAd{" + format + " " + adUnitId + " AppLovin revenue=" + getRevenue() + "}";
    }
}
