/*
 * Holds the string keys, numeric status codes and revenue-type labels that the analytics code puts
 * into event payloads. NYAnalyticsManager.logPay, for one, builds its two revenue events from
 * EventParam, RevenueType and EventName.
 */
package com.dortatro.ningyou.analytics;

public class NYAnalytics {

    public static class EventParam{
        /**
         * Keys are sent exactly as written, so changing a value renames that field in every event
         * that uses it.
         */
        public static final String AD_POSITION = "ad_position";
        public static final String STATUS = "status";
        public static final String AD_UNIT = "ad_unit";
        public static final String NETWORK_NAME = "networkName";
        public static final String NETWORK_PLACEMENT = "networkPlacement";
        public static final String CREATIVE_ID = "creative_id";
        // 广告收益
        public static final String AD_REVENUE = "ad_revenue1";
        public static final String REVENUE_TYPE = "revenue_type";

        // 购买位置
        public static final String PURCHASE_POSITION = "purchase_position";
        public static final String PURCHASE_PRICE = "purchase_price1";
        public static final String COUNTRY = "country";

        // 失败原因
        public static final String DESC = "desc";


        /**
         * Numeric status values for an event's start, success and failure stage: 0, 1 and 2.
         */
        public static final int STATUS_START = 0;
        public static final int STATUS_SUC = 1;
        public static final int STATUS_FAIL = 2;
    }

    /**
     * Labels for the revenue_type field; logPay uses Purchase.
     */
    public static class RevenueType{
        public static final String Purchase = "Purchase";
        public static final String Banner = "Banner";
        public static final String Inter = "Inter";
        public static final String Reward = "Reward";
        public static final String Native = "Native";
    }

    /**
     * Event names; REVENUE and EVENTREVENUE are the two events logPay sends for one purchase.
     */
    public static class EventName{
        public static final String SDK_Init_Suc = "sdk_init_suc";
        public static final String SDK_Server_Login = "sdk_server_login";
        public static final String REVENUE = "iap_revenue";   // 支付收益
        public static final String EVENTREVENUE = "event_revenue";
    }
}
