/*
 * Purchase tests. shop() starts the app, gives NYDataAPI the product table and registers the Play
 * price with BillingStandIn. payNext decides whether the next purchase sheet pays, and pay() waits
 * for either NYPayCallback answer. Results are checked through Result, BillingStandIn.owned() and
 * the SensorsData "track <event> <json>" logs, which tracked() parses.
 */
package com.ny.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingStandIn;
import com.android.billingclient.api.Purchase;
import com.dortatro.ningyou.NYDataAPI;
import com.dortatro.ningyou.callback.NYPayCallback;
import com.dortatro.ningyou.pay.NYIPayInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

/** A paid purchase and an unpaid one, and the payment rules they rest on. */
public class PayTest extends AppTestBase {
    /**
     * Keyed by the SDK id "gems", with payId as the Play product id; this price of 499 is reported
     * as 499 in iap_revenue and as 4.99 in event_revenue and recharge.
     */
    private static final String GEMS = "{\"gems\":{\"payId\":\"com.game.gems\",\"productName\":\"Gems\",\"price\":\"499\"}}";

    @Test
    public void aPaidPurchaseSucceedsIsConsumedAndReportedAndAnUnpaidOneFailsWithTheCancelCode() throws Exception {
        shop(GEMS);
        BillingStandIn.payNext(Purchase.PurchaseState.PURCHASED);
        Result paid = pay();
        // success names the SDK id, not the payId, and an empty owned() shows the purchase was
        // consumed.
        assertEquals(Arrays.asList("gems"), paid.ok);
        assertTrue(BillingStandIn.owned().isEmpty());
        assertEquals(499, tracked("iap_revenue").getDouble("purchase_price1"), 0);
        assertEquals("gems", tracked("iap_revenue").getString("purchase_position"));
        assertEquals(4.99, tracked("event_revenue").getDouble("af_revenue"), 1e-9);
        JSONObject recharge = tracked("recharge");
        assertEquals(1, recharge.getInt("result"));
        assertEquals(4.99, recharge.getDouble("amount"), 1e-9);
        assertEquals("GPA.0000-0000-0000-00001", recharge.getString("orderId"));

        // No payNext this time, so BillingClient answers USER_CANCELED (1), which reaches fail as
        // code "1".
        Result unpaid = pay();
        assertEquals("1", unpaid.code);
        assertTrue(unpaid.ok.isEmpty());
    }

    @Test
    public void aPendingPurchaseFailsAsAnOrderFailureAndStaysUnconsumed() throws Exception {
        shop(GEMS);
        BillingStandIn.payNext(Purchase.PurchaseState.PENDING);
        Result pending = pay();
        assertEquals("47", pending.code);
        assertEquals("Order failed", pending.des);
        assertTrue(pending.ok.isEmpty());
        // The pending purchase is still in owned(), and recharge is logged with result 2 and error
        // code "47".
        assertEquals(1, BillingStandIn.owned().size());
        JSONObject recharge = tracked("recharge");
        assertEquals(2, recharge.getInt("result"));
        assertEquals("47", recharge.getString("errorCode"));
    }

    @Test
    public void checkAllPayReportsAndConsumesOwnedPurchasesOfKnownProductsOnly() throws Exception {
        shop(GEMS);
        BillingStandIn.own("com.game.gems");
        BillingStandIn.own("com.other.coins");
        Result restored = new Result();
        NYDataAPI.getInstance().checkAllPay(restored);
        // The wait needs owned() empty and a success; only gems may succeed and only one recharge
        // may be logged, so the unconfigured com.other.coins gives neither.
        waitFor(() -> BillingStandIn.owned().isEmpty() && !restored.ok.isEmpty());
        assertEquals(Arrays.asList("gems"), restored.ok);
        assertEquals(1, logs("SensorsData").stream().filter(m -> m.startsWith("track recharge ")).count());
    }

    @Test
    public void getPayInfoGivesTheStorePriceOfEachConfiguredProductTheStoreKnows() throws Exception {
        shop("{\"gems\":{\"payId\":\"com.game.gems\",\"productName\":\"Gems\",\"price\":\"499\"},"
                + "\"coins\":{\"payId\":\"com.game.coins\",\"productName\":\"Coins\",\"price\":\"99\"}}");
        // sword has a store price but no configured entry, and coins is configured but has no
        // store price (shop only adds gems), so only gems is answered.
        BillingStandIn.addProduct("com.other.sword", "$9.99");
        List<String> prices = Collections.synchronizedList(new ArrayList<>());
        NYDataAPI.getInstance().getPayInfo(prices::add);
        waitFor(() -> !prices.isEmpty());
        assertEquals("{\"gems\":\"$4.99\"}", prices.get(0));
    }

    @Test
    public void parseKeysEachObjectEntryByItsSdkId() throws Exception {
        // "note" is a string, not an object, and is left out; the assertion also requires the keys
        // to keep their input order.
        Map<String, NYIPayInfo> infos = NYIPayInfo.Parse(new JSONObject(
                "{\"gems\":{\"payId\":\"com.game.gems\",\"productName\":\"Gems\",\"price\":\"499\"},\"note\":\"x\","
                        + "\"coins\":{\"payId\":\"com.game.coins\",\"productName\":\"Coins\",\"price\":\"99\"}}"));
        assertEquals(Arrays.asList("gems", "coins"), new ArrayList<>(infos.keySet()));
        NYIPayInfo coins = infos.get("coins");
        assertEquals(Arrays.asList("coins", "com.game.coins", "Coins", "99"),
                Arrays.asList(coins.id, coins.payId, coins.productName, coins.price));
        assertEquals("gems", infos.get("gems").id);
    }

    private void shop(String json) throws Exception {
        startApp();
        NYDataAPI.getInstance().initShops(new JSONObject(json));
        BillingStandIn.addProduct("com.game.gems", "$4.99");
    }

    private static Result pay() {
        Result result = new Result();
        NYDataAPI.getInstance().pay("gems", "", result);
        // Ends on either callback; a payment that calls neither times out.
        waitFor(() -> !result.ok.isEmpty() || result.code != null);
        return result;
    }

    /** The properties of the last data-log event of that name. */
    private static JSONObject tracked(String event) throws Exception {
        String prefix = "track " + event + " ";
        JSONObject last = null;
        for (String m : logs("SensorsData")) {
            if (m.startsWith(prefix)) {
                last = new JSONObject(m.substring(prefix.length()));
            }
        }
        return last;
    }

    /**
     * ok is a synchronized list because success may come more than once; code and des are volatile
     * so waitFor's reads see writes made on the thread that answers.
     */
    static class Result implements NYPayCallback {
        final List<String> ok = Collections.synchronizedList(new ArrayList<>());
        volatile String code;
        volatile String des;

        @Override
        public void success(String productId) {
            ok.add(productId);
        }

        @Override
        public void fail(String errorCode, String errorDes) {
            // des is written before code, and waiters test code != null, so des is already set
            // once code is seen.
            des = errorDes;
            code = errorCode;
        }
    }
}
