// Stand-in for Google Play Billing (com.android.billingclient): one purchase of one product.
package com.android.billingclient.api;

import java.util.ArrayList;

public final class Purchase {

    public @interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final String sku;
    private final int purchaseState;
    private final String orderId;
    private final String purchaseToken;

    Purchase(String sku, int purchaseState, String orderId, String purchaseToken) {
        this.sku = sku;
        this.purchaseState = purchaseState;
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOrderId() {
        return orderId;
    }

    /**
     * Always a one-element list in this stub, unlike Play Billing, where one purchase can hold
     * several products.
     */
    public ArrayList<String> getSkus() {
        ArrayList<String> skus = new ArrayList<>();
        skus.add(sku);
        return skus;
    }

    @Override
    public String toString() {
        return "Purchase{sku=" + sku + ", state=" + purchaseState + ", orderId=" + orderId + "}";
    }
}
