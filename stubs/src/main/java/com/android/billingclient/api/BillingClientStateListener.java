// Stand-in for Google Play Billing (com.android.billingclient): hears how a connection went.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
