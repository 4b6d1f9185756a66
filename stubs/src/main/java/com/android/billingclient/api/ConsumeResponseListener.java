// Stand-in for Google Play Billing (com.android.billingclient): hears how a consume went.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
