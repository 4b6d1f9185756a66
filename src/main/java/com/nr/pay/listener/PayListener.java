package com.nr.pay.listener;

import com.nr.pay.bean.ResultInfo;

/**
 * How BillingManager's results reach MainPay, on the main thread.
 */
public interface PayListener {
    void onPayResult(ResultInfo result);
}
