// Stand-in for AppLovin MAX (com.applovin.sdk.AppLovinSdkConfiguration): the country of the device, always "US".
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
    public String getCountryCode() {
        return "US";
    }
}
