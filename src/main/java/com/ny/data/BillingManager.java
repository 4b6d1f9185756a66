package com.ny.data;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.nr.datalog.R;
import com.nr.pay.bean.LocalizationInfo;
import com.nr.pay.bean.ResultInfo;
import com.nr.pay.listener.PayListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One billing call (purchase, restore or SKU check) for the signed-in account, over the Google
 * Play Billing client that all calls share. Results go to payListener.
 */
public final class BillingManager {

    public static BillingClient billingClient;
    // The manager whose purchase sheet was opened last; the shared client's purchase updates go to it.
    public static BillingManager launching;

    public final String accountId;
    public final Activity activity;
    public final PayListener payListener;

    public BillingManager(Activity activity, PayListener payListener) {
        this.accountId = SessionStore.getUid();
        this.activity = activity;
        this.payListener = payListener;
    }

    public void purchase(String sku) {
        connect(() -> {
            SkuDetailsParams params = SkuDetailsParams.newBuilder()
                    .setSkusList(Collections.singletonList(sku))
                    .setType(BillingClient.SkuType.INAPP)
                    .build();
            billingClient.querySkuDetailsAsync(params, (result, detailsList) -> {
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    fail(result.getResponseCode());
                } else if (detailsList == null || detailsList.isEmpty()) {
                    // The store does not know the product.
                    fail(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE);
                } else {
                    launching = this;
                    new BillingLaunchTask(this, detailsList.get(0)).run();
                }
            });
        });
    }

    // Owned purchases not yet consumed are consumed now and reported as successes; pending ones are left.
    public void restore() {
        connect(() -> billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (result, purchases) -> {
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                fail(result.getResponseCode());
                return;
            }
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    new ConsumeTask(this, purchase, new ConsumeResultListener(this, purchase)).run();
                }
            }
        }));
    }

    public void checkSkus(List<String> skus, String skuType) {
        connect(() -> {
            SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(skuType).build();
            billingClient.querySkuDetailsAsync(params, (result, detailsList) -> {
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    fail(result.getResponseCode());
                    return;
                }
                ResultInfo<List<LocalizationInfo>> info = new ResultInfo<>();
                info.code = BillingClient.BillingResponseCode.OK;
                info.data = new ArrayList<>();
                for (SkuDetails details : detailsList) {
                    info.data.add(new LocalizationInfo(details.getSku(), details.getPrice()));
                }
                payListener.onPayResult(info);
            });
        });
    }

    // A cancelled or failed sheet fails; each bought purchase is consumed, or fails in ConsumeTask
    // when it is not purchased (pending).
    void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                new ConsumeTask(this, purchase, new ConsumeResultListener(this, purchase)).run();
            }
        } else {
            fail(result.getResponseCode());
        }
    }

    // Builds the shared client once and connects it when it is not ready, then runs the task.
    private void connect(Runnable task) {
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(activity.getApplicationContext())
                    .setListener((result, purchases) -> launching.onPurchasesUpdated(result, purchases))
                    .enablePendingPurchases()
                    .build();
        }
        if (billingClient.isReady()) {
            task.run();
            return;
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    task.run();
                } else {
                    fail(result.getResponseCode());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    private void fail(int code) {
        PayNotifier.notifyResult(activity, R.string.str_order_fail, new ResultInfo<>(), code, payListener);
    }
}
