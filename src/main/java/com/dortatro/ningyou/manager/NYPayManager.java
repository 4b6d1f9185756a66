/*
 * Runs in-app purchases through MainPay against a product table set by initShops, which must be
 * called first because every other method reads payInfos. pay looks up a product by its table key,
 * sends its payId and a merged JSON payload, and on success uses findPaymentId to map the store
 * product id back to the entry's id before calling back and logging analytics. checkAllPay
 * restores orders through MainPay using the same mapping. getPayInfo queries store prices for
 * every payId and returns them keyed by entry id.
 */
package com.dortatro.ningyou.manager;

import com.nr.pay.MainPay;
import com.nr.pay.bean.LocalizationInfo;
import com.nr.pay.constant.RechargeMsgResult;
import com.nr.pay.listener.RechargeStatusListener;
import com.dortatro.ningyou.analytics.NYAnalyticsManager;
import com.dortatro.ningyou.callback.NYPayCallback;
import com.dortatro.ningyou.callback.NYStringResultCB;
import com.dortatro.ningyou.pay.NYIPayInfo;
import com.dortatro.ningyou.uitls.NYAppConfig;
import com.dortatro.ningyou.uitls.NYLogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NYPayManager {

    public static NYPayManager _instance;
    public static NYPayManager getInstance(){
        if(_instance == null){
            _instance = new NYPayManager();
        }
        return _instance;
    }


    /**
     * Keys are the names passed to pay. Values are NYIPayInfo entries whose payId is the store
     * product id and whose id is what callbacks report.
     */
    public Map payInfos;

    public void initShops(Map<String, NYIPayInfo> payInfos){
        NYLogHelper.printI("初始化商品!!!!");
        this.payInfos = payInfos;
    }

    public void checkAllPay(NYPayCallback cb){
        HashMap<String,String> map = new HashMap<>();
        // The restore request is a separate MainPay call with its own RECHARGE_WAY value; only
        // onSuccess acts, and the other events are ignored.
        map.put(RechargeMsgResult.RECHARGE_WAY, "21");

        RechargeStatusListener mRechargeListener = new RechargeStatusListener() {
            @Override
            public void onCheckOutSkuDetails(Map arg0, List arg1) {
            }

            @Override
            public void onSuccess(Map arg0) {
                String productId = (String) arg0.get("recharge_product_id");
                String orderNum = (String) arg0.get("recharge_order_num");

                // payInfos.get(paymentId) looks up the entry by its id, so this path relies on the
                // table keys matching each entry's id.
                String paymentId = findPaymentId(productId);
                NYIPayInfo nyIPayInfo = (NYIPayInfo) payInfos.get(paymentId);

                if (paymentId != null) {
                    cb.success(paymentId);
                   NYAnalyticsManager.logPay(paymentId,productId, Double.parseDouble(nyIPayInfo.price));
                   NYAnalyticsManager.logPayResult(productId,Double.parseDouble(nyIPayInfo.price),1,"","",orderNum);
                } else {
                    NYLogHelper.printE(productId+"未找到相应的 paymentId");
                }
            }

            @Override
            public void onStatusChange(int arg0, Map arg1) {

            }

            @Override
            public void onFail(Map arg0) {
            }
        };

        MainPay.getInstance().startToRestoreOrder(NYAppConfig.getContext(),map,mRechargeListener);
    }

    public void pay(String productName, String customPayload, NYPayCallback cb){
        NYLogHelper.printI("发起支付请求!!!"+productName);
        // An unknown product name only logs and returns; cb is never called.
        NYIPayInfo info = (NYIPayInfo) payInfos.get(productName);
        if (info == null) {
            NYLogHelper.printI("info is null");
            return;
        }

        Map nyCustomPayload = new HashMap();
        nyCustomPayload.put("productName", productName);
        nyCustomPayload.put("name", info.productName);
        nyCustomPayload.put("payId", info.payId);
        // Keys from customPayload are added after the three fixed keys and can overwrite them.
        // Each value is stored in its string form: {"level":3} adds "level":"3". For invalid JSON
        // the stack trace is printed, and the payload keeps only the fixed keys.
        if (customPayload != null && !customPayload.isEmpty()) {
            try {
                JSONObject json = new JSONObject(customPayload);
                for (Iterator iter = json.keys(); iter.hasNext(); ) {
                    String key = (String) iter.next();
                    nyCustomPayload.put(key, json.get(key).toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        JSONObject nyCustomJson = new JSONObject(nyCustomPayload);
        String nyCustomPayloadStr = nyCustomJson.toString();
        NYLogHelper.printI("pay customPayload: " + nyCustomPayloadStr);

        HashMap<String,String> map = new HashMap<>();
        // The store receives the entry's payId as the product id, while the caller's name travels
        // as recharge_product_name.
        map.put("recharge_product_id", info.payId);
        map.put("customPayload", nyCustomPayloadStr);
        map.put(RechargeMsgResult.RECHARGE_WAY, "2");
        map.put("recharge_product_name", productName);

        RechargeStatusListener mRechargeListener = new RechargeStatusListener() {
            @Override
            public void onCheckOutSkuDetails(Map arg0, List arg1) {
            }

            @Override
            public void onSuccess(Map arg0) {
                NYLogHelper.printI("pay test success");
                try {
                    String productId = (String) arg0.get("recharge_product_id");
                    String orderNum = (String) arg0.get("recharge_order_num");
                    String paymentId = findPaymentId(productId);
                    // cb.success runs before the analytics calls, so a non-numeric info.price
                    // skips only the logging. paymentId is null when the returned product id
                    // matches no entry. Success logs result status 1; the failure path below logs
                    // 2.
                    cb.success(paymentId);
                    //打点支付成功
                    NYAnalyticsManager.logPay(paymentId,productId,Double.parseDouble(info.price));
                    NYAnalyticsManager.logPayResult(productId,Double.parseDouble(info.price),1,"","",orderNum);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStatusChange(int arg0, Map arg1) {

            }

            @Override
            public void onFail(Map arg0) {
                String productId = (String) arg0.get("recharge_product_id");
                String orderNum = (String) arg0.get("recharge_order_num");
                String errorCode = (String)arg0.get("err_code");
                String errorDes = (String)arg0.get("errdes");
                NYLogHelper.printI("pay test fail: errorCode: " + errorCode);
                NYLogHelper.printI("pay test fail: errorDes: " + errorDes);
                // The error code and description go to cb as the strings found in the map, which
                // may be null.
                cb.fail(errorCode, errorDes);
                //打点支付失败
                NYAnalyticsManager.logPayResult(productId,Double.parseDouble(info.price),2,errorCode, errorDes,orderNum);
            }
        };

        MainPay.getInstance().startToRecharge(NYAppConfig.getContext(),map, mRechargeListener);
    }

    /**
     * Always returns true; the price list arrives later through cb, and onCheckOutSkuDetails is
     * the only listener method that calls cb.
     */
    public boolean getPayInfo(final NYStringResultCB cb){
        HashMap<String,String> map = new HashMap<>();
        map.put(RechargeMsgResult.RECHARGE_WAY, "200");

        NYLogHelper.printI("getPayInfo ");
        RechargeStatusListener mListener = new RechargeStatusListener() {
            @Override
            public void onCheckOutSkuDetails(Map arg0, List arg1) {

                Map out_map = new HashMap();
                // Store products without a table entry are skipped. Example: a sku "gem_100"
                // priced "$0.99" whose entry id is "gems1" yields {"gems1":"$0.99"}.
                for (LocalizationInfo skuDetails: (List<LocalizationInfo>) arg1) {
                    String payId = skuDetails.getProductId();
                    String store_price = skuDetails.getFormattedPrice();
                    String sdkProductId = findPaymentId(payId);
                    if (sdkProductId == null) continue;
                    out_map.put(sdkProductId, store_price);
                }
                JSONObject outJson = new JSONObject(out_map);
                String priceString = outJson.toString();
                cb.OnResult(priceString);
            }

            @Override
            public void onSuccess(Map arg0) {
                NYLogHelper.printI("getPayInfo success "+new JSONObject(arg0));
            }

            @Override
            public void onStatusChange(int arg0, Map arg1) {
                NYLogHelper.printI("getPayInfo onStatusChange "+arg0+" "+new JSONObject(arg1));
            }

            @Override
            public void onFail(Map arg0) {
                NYLogHelper.printI("getPayInfo fail "+new JSONObject(arg0));
            }
        };

        List<String> productIds = new ArrayList<>();

        // Every entry's payId is queried as an "inapp" sku; duplicate payIds are sent as repeated
        // list items.
        for (Object ele : payInfos.values()) {
            NYIPayInfo info = (NYIPayInfo)ele;
            productIds.add(info.payId);
            NYLogHelper.printI("getPayInfo "+info.payId);
        }

        MainPay.getInstance().startToCheckSkus(NYAppConfig.getContext(),map,productIds, "inapp", mListener);
        return true;
    }

    /**
     * Scans all entries in turn and returns the id of the first one whose payId equals productId,
     * or null. A null productId never matches, and with duplicate payIds the entry returned
     * depends on the map's iteration order.
     */
    public final String findPaymentId(String productId) {
        for (Object ele : payInfos.values()) {
            NYIPayInfo info = (NYIPayInfo)ele;
            if(info.payId.equals(productId)){
                return info.id;
            }
        }
        return null;
    }
}
