// Stand-in for AppsFlyer (com.appsflyer.MediationNetwork): the mediation platform of an ad revenue.
package com.appsflyer;

public enum MediationNetwork {
    APPLOVIN_MAX
}
