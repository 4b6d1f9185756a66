// Stand-in for AppLovin MAX (com.applovin.sdk.AppLovinSdkSettings): the verbose-logging switch.
package com.applovin.sdk;

public class AppLovinSdkSettings {
    public void setVerboseLogging(boolean verbose) {
    }
}
