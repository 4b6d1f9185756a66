package com.nr.pay;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.nr.pay.bean.ResultInfo;
import com.nr.pay.listener.PayListener;
import com.nr.pay.listener.RechargeStatusListener;
import com.ny.data.BillingManager;

import java.util.HashMap;
import java.util.List;

/**
 * Front door of the payment layer: purchase, restore of unconsumed orders and store price lookup,
 * each through its own BillingManager. The context must be the activity the purchase sheet is
 * shown over.
 */
public class MainPay {

    public static MainPay _instance;
    public static MainPay getInstance() {
        if (_instance == null) {
            _instance = new MainPay();
        }
        return _instance;
    }

    public void startToRecharge(Context context, HashMap<String, String> map, RechargeStatusListener listener) {
        new BillingManager((Activity) context, orderListener(map, listener)).purchase(map.get("recharge_product_id"));
    }

    public void startToRestoreOrder(Context context, HashMap<String, String> map, RechargeStatusListener listener) {
        new BillingManager((Activity) context, orderListener(map, listener)).restore();
    }

    public void startToCheckSkus(Context context, HashMap<String, String> map, List<String> productIds, String skuType,
                                 RechargeStatusListener listener) {
        new BillingManager((Activity) context, result -> {
            if (result.code == BillingClient.BillingResponseCode.OK) {
                listener.onCheckOutSkuDetails(map, (List) result.data);
            } else {
                listener.onFail(failMap(new HashMap<>(map), result));
            }
        }).checkSkus(productIds, skuType);
    }

    // Each order result gets its own copy of the request map, with the purchase's product and order id
    // when the result carries the purchase.
    private PayListener orderListener(HashMap<String, String> map, RechargeStatusListener listener) {
        return result -> {
            HashMap<String, String> out = new HashMap<>(map);
            Purchase purchase = (Purchase) result.data;
            if (purchase != null) {
                out.put("recharge_product_id", purchase.getSkus().get(0));
                out.put("recharge_order_num", purchase.getOrderId());
            }
            if (result.code == BillingClient.BillingResponseCode.OK) {
                listener.onSuccess(out);
            } else {
                listener.onFail(failMap(out, result));
            }
        };
    }

    private HashMap<String, String> failMap(HashMap<String, String> out, ResultInfo result) {
        out.put("err_code", String.valueOf(result.code));
        out.put("errdes", result.msg);
        return out;
    }
}
