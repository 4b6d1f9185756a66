// Stand-in for Google Play Billing (com.android.billingclient): hears how a purchase sheet ended.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
