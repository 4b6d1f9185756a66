// Stand-in for Mintegral (com.mbridge.msdk.out.reveue.MBridgeRevenueParamsEntityForMax): one MAX ad revenue to report.
package com.mbridge.msdk.out.reveue;

public class MBridgeRevenueParamsEntityForMax {
    private final String attributionPlatform;
    private final String attributionUid;
    private String adInfo;
    private String waterfall;
    private String precision;
    private double revenue;

    public MBridgeRevenueParamsEntityForMax(String attributionPlatform, String attributionUid) {
        this.attributionPlatform = attributionPlatform;
        this.attributionUid = attributionUid;
    }

    public void setMaxAdInfo(String adInfo, String waterfall) {
        this.adInfo = adInfo;
        this.waterfall = waterfall;
    }

    public void setMaxRevenueInfo(String precision, double revenue) {
        this.precision = precision;
        this.revenue = revenue;
    }

    @Override
    public String toString() {
        return "{platform=" + attributionPlatform + ", uid=" + attributionUid + ", ad=" + adInfo
                + ", waterfall=" + waterfall + ", precision=" + precision + ", revenue=" + revenue + "}";
    }
}
