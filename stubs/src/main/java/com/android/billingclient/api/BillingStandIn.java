// Stand-in for Google Play Billing (com.android.billingclient): the store's side, which only a test's or run's own
// calls fill. It knows no products and sells nothing until told to.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class BillingStandIn {
    static final Map<String, String> products = new LinkedHashMap<>();
    static final List<Purchase> owned = new ArrayList<>();
    // The state of the purchase the next purchase sheet makes; null: the user cancels it.
    static Integer nextState;
    static int orders;

    public static void addProduct(String sku, String formattedPrice) {
        products.put(sku, formattedPrice);
    }

    public static void payNext(int purchaseState) {
        nextState = purchaseState;
    }

    public static void own(String sku) {
        buy(sku, Purchase.PurchaseState.PURCHASED);
    }

    public static List<Purchase> owned() {
        return new ArrayList<>(owned);
    }

    public static void reset() {
        products.clear();
        owned.clear();
        nextState = null;
        orders = 0;
    }

    static Purchase buy(String sku, int purchaseState) {
        orders++;
        Purchase purchase = new Purchase(sku, purchaseState, String.format("GPA.0000-0000-0000-%05d", orders),
                "standin-token-" + orders);
        owned.add(purchase);
        return purchase;
    }

    static Purchase ownedOf(String sku) {
        for (Purchase purchase : owned) {
            if (purchase.getSkus().contains(sku)) {
                return purchase;
            }
        }
        return null;
    }
}
