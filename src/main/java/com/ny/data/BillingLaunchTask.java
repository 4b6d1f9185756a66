package com.ny.data;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetails;

/**
 * Opens the Play purchase sheet for one product, tagged with the owner's account id so the
 * purchase can be tied back to that account.
 */
public final class BillingLaunchTask implements Runnable {
    public final BillingManager owner;
    public final SkuDetails details;

    public BillingLaunchTask(BillingManager owner, SkuDetails details) {
        this.owner = owner;
        this.details = details;
    }

    @Override
    public final void run() {
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setObfuscatedAccountId(owner.accountId)
                .setSkuDetails(details)
                .build();
        // Shown over the owner's activity, which must still be alive when this runs.
        BillingManager.billingClient.launchBillingFlow(owner.activity, params);
    }
}
