// Stand-in for the Facebook SDK (com.facebook.appevents.AppEventsConstants): the event parameter names the project uses.
package com.facebook.appevents;

public class AppEventsConstants {
    public static final String EVENT_PARAM_CURRENCY = "fb_currency";
    public static final String EVENT_PARAM_VALUE_TO_SUM = "_valueToSum";
}
