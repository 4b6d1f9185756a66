package com.dortatro.ningyou.ads;

/**
 * The "type" text of one entry of startAds' ads JSON, e.g. [{"type":"Reward","unit":"..."}].
 */
public class NYAdType {
    // 类型 1: 激励, 2: 横幅, 3: 插屏, 4: 原生
    public static String getTypeStr(int type) {
        switch (type) {
            case 1: return NYAdRevenue.RevenueType.Reward;
            case 2: return NYAdRevenue.RevenueType.Banner;
            case 3: return NYAdRevenue.RevenueType.Inter;
            case 4: return NYAdRevenue.RevenueType.Native;
            default: return "";
        }
    }
}
