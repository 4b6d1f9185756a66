package com.ny.data;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.nr.pay.bean.ResultInfo;
import com.nr.pay.listener.PayListener;

/**
 * Reports a billing failure: fills the result's code and message and hands it to the pay listener
 * on the main thread.
 */
public final class PayNotifier {

    public static void notifyResult(Activity activity, int messageResId, ResultInfo result, int code, PayListener listener) {
        result.code = code;
        result.msg = activity.getString(messageResId);
        new Handler(Looper.getMainLooper()).post(() -> listener.onPayResult(result));
    }
}
