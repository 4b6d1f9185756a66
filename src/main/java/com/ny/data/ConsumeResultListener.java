/*
 * Turns the store's answer to consuming one purchase into a ResultInfo for the owning
 * BillingManager's listener. BillingManager builds one per purchase it consumes, in restore and in
 * onPurchasesUpdated, and passes it to ConsumeTask, while owner supplies the activity and the
 * listener.
 */
package com.ny.data;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.nr.datalog.R;
import com.nr.pay.bean.ResultInfo;

/**
 * Hears the consume of one purchase: consumed is a success with that purchase, a refused consume
 * an order failure with the store's code.
 */
public final class ConsumeResultListener implements ConsumeResponseListener {
    public final BillingManager owner;
    public final Purchase purchase;

    public ConsumeResultListener(BillingManager owner, Purchase purchase) {
        this.owner = owner;
        this.purchase = purchase;
    }

    @Override
    public final void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        ResultInfo<Purchase> result = new ResultInfo<>();
        // data is set before the branch, so a refused consume also carries its purchase.
        result.data = purchase;
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            result.code = BillingClient.BillingResponseCode.OK;
            // A success is handed over at once on the calling thread, while a failure goes through
            // PayNotifier, which posts to the main thread.
            owner.payListener.onPayResult(result);
        } else {
            PayNotifier.notifyResult(owner.activity, R.string.str_order_fail, result, billingResult.getResponseCode(),
                    owner.payListener);
        }
    }
}
