// Stand-in for Google Play Billing (com.android.billingclient): the client, SkuDetails-era API. It answers unpaid:
// a purchase sheet ends in USER_CANCELED with no purchase unless BillingStandIn.payNext was called. Every answer
// comes on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BillingClient {

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
    }

    private static final String TAG = "Billing";

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored, and build() here does not throw when enablePendingPurchases or a
     * listener was left out, unlike Play Billing's, which throws IllegalArgumentException.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /**
     * Setup always succeeds with OK and onBillingServiceDisconnected is never called, whereas Play
     * Billing can fail setup or disconnect.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        Log.i(TAG, "startConnection");
        post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            String price = BillingStandIn.products.get(sku);
            if (price != null) {
                details.add(new SkuDetails(sku, price));
            }
        }
        Log.i(TAG, "querySkuDetailsAsync " + params.type + " " + params.skus + " -> " + details.size() + " known");
        post(() -> detailsListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.skuDetails.getSku();
        BillingResult result;
        List<Purchase> purchases = null;
        if (BillingStandIn.ownedOf(sku) != null) {
            result = new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned.");
        } else if (BillingStandIn.nextState == null) {
            result = new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled.");
        } else {
            purchases = Collections.singletonList(BillingStandIn.buy(sku, BillingStandIn.nextState));
            BillingStandIn.nextState = null;
            result = new BillingResult(BillingResponseCode.OK, "");
        }
        Log.i(TAG, "launchBillingFlow " + sku + " account " + params.obfuscatedAccountId + " -> "
                + result.getResponseCode() + " " + purchases);
        List<Purchase> updated = purchases;
        post(() -> listener.onPurchasesUpdated(result, updated));
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        String token = params.purchaseToken;
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        for (Purchase purchase : BillingStandIn.owned) {
            if (purchase.getPurchaseToken().equals(token)) {
                code = purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                        ? BillingResponseCode.OK : BillingResponseCode.ERROR;
                if (code == BillingResponseCode.OK) {
                    BillingStandIn.owned.remove(purchase);
                }
                break;
            }
        }
        Log.i(TAG, "consumeAsync " + token + " -> " + code);
        BillingResult result = new BillingResult(code, "");
        post(() -> consumeListener.onConsumeResponse(result, token));
    }

    /**
     * skuType is only logged; every owned purchase is returned, whereas Play Billing filters by
     * type.
     */
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener purchasesListener) {
        List<Purchase> purchases = BillingStandIn.owned();
        Log.i(TAG, "queryPurchasesAsync " + skuType + " -> " + purchases);
        post(() -> purchasesListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), purchases));
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
