package com.ny.data;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.nr.datalog.R;
import com.nr.pay.bean.ResultInfo;
import com.nr.pay.listener.PayListener;

/**
 * Consumes a purchased item so it can be bought again; any other purchase state is reported to the
 * pay listener as an order failure.
 */
public final class ConsumeTask implements Runnable {

    public final BillingManager owner;
    public final Purchase purchase;
    public final ConsumeResponseListener listener;

    public ConsumeTask(BillingManager owner, Purchase purchase, ConsumeResultListener listener) {
        this.owner = owner;
        this.purchase = purchase;
        this.listener = listener;
    }

    @Override
    public final void run() {
        // 判断购买成功
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            //消费
            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            // Uses the static client shared through BillingManager, not one owned by this task.
            BillingClient client = BillingManager.billingClient;
            client.consumeAsync(consumeParams, listener);
        } else {
            // Pending purchases also land here, so they are reported with the order-fail message.
            PayListener listener = owner.payListener;
            ResultInfo result = new ResultInfo<>();
            PayNotifier.notifyResult(owner.activity, R.string.str_order_fail, result, 47, listener);
        }
    }
}
