package com.nr.pay.listener;

import java.util.List;
import java.util.Map;

/**
 * The caller's side of a MainPay call. Each map is the caller's request map plus the result's keys.
 */
public interface RechargeStatusListener {
    void onCheckOutSkuDetails(Map map, List localizationInfos);

    void onSuccess(Map map);

    void onStatusChange(int status, Map map);

    void onFail(Map map);
}
