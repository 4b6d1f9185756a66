// Stand-in for the Facebook SDK (com.facebook.appevents.AppEventsLogger): logs each app event it is given.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * Only logs calls, unlike the Facebook SDK, which sends app events.
 */
public class AppEventsLogger {
    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        Log.i("Facebook", "logPurchase " + purchaseAmount + " " + currency);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        Log.i("Facebook", "logEvent " + eventName + " " + valueToSum + " " + parameters);
    }
}
