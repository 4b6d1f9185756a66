/*
 * Carries the data SDK's settings as a builder: each setter stores one value and returns the same
 * object, so calls chain. Strings default to empty and logging to off. An unset prefix therefore
 * matches any text in NRDataApi's attribution checks.
 */
package com.nr.datalog.global;

/**
 * Settings for the data SDK, filled with chained setters before NRDataApi.startDataSDK.
 */
public class NRConfig {
    /**
     * Compared with a deep link's scheme; left empty, it matches no link that has a scheme.
     */
    private String scheme = "";
    /**
     * The text after this prefix in a deep-link query value is taken as the channel.
     */
    private String campaignPrefix = "";
    private String clipPrefix = "";
    private String product = "";
    private String defaultChannelCode = "";
    private boolean logEnable = false;
    private String fbAppId = "";
    private String fbKeyHex = "";

    public NRConfig setScheme(String scheme) {
        this.scheme = scheme;
        return this;
    }

    public NRConfig setCampaignPrefix(String campaignPrefix) {
        this.campaignPrefix = campaignPrefix;
        return this;
    }

    public NRConfig setClipPrefix(String clipPrefix) {
        this.clipPrefix = clipPrefix;
        return this;
    }

    public NRConfig setProduct(String product) {
        this.product = product;
        return this;
    }

    public NRConfig setDefaultChannelCode(String defaultChannelCode) {
        this.defaultChannelCode = defaultChannelCode;
        return this;
    }

    public NRConfig setLogEnable(boolean logEnable) {
        this.logEnable = logEnable;
        return this;
    }

    public NRConfig setFBAppId(String fbAppId) {
        this.fbAppId = fbAppId;
        return this;
    }

    public NRConfig setFBKeyHex(String fbKeyHex) {
        this.fbKeyHex = fbKeyHex;
        return this;
    }

    public String getScheme() {
        return scheme;
    }

    public String getCampaignPrefix() {
        return campaignPrefix;
    }

    public String getClipPrefix() {
        return clipPrefix;
    }

    public String getDefaultChannelCode() {
        return defaultChannelCode;
    }

    public boolean isLogEnable() {
        return logEnable;
    }
}
