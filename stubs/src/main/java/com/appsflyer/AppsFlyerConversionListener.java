// Stand-in for AppsFlyer (com.appsflyer.AppsFlyerConversionListener): the stand-in has no conversion data to give.
package com.appsflyer;

public interface AppsFlyerConversionListener {
}
