package com.nr.pay.constant;

/**
 * Keys of the request maps given to MainPay.
 */
public final class RechargeMsgResult {
    // Which kind of call the map belongs to; MainPay hands it back untouched.
    public static final String RECHARGE_WAY = "recharge_way";
}
