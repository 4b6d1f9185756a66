package com.ny.data;

import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.nr.datalog.api.NRDataApi;
import com.nr.datalog.global.LoginListener;
import com.nr.datalog.model.UserInfo;

import java.util.HashMap;

/**
 * Handles a login API response: stores uid and token, then passes the user map to NRDataApi and
 * the listener.
 */
public final class LoginResultCallback
        implements ApiCallback {
    public final LoginListener listener;

    public LoginResultCallback(LoginListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onStart() {

    }

    @Override
    public final void onFinish() {

    }

    @Override
    public final void onError(int errCode, String errDes) {
        // Every API failure is reported with code 3; with no listener, nothing is logged either.
        if (listener != null) {
            listener.fail(3, errDes);
            Logger.log("Login:: api fail，msg = " + errDes);
        }
    }

    @Override
    public final void onSuccess(String msg) {
        UserInfo userInfo = JsonUtils.fromJson(msg, UserInfo.class);
        // A null parse result changes no stored state and calls neither success nor fail on the
        // listener.
        if(userInfo != null) {
            if (!TextUtils.isEmpty(userInfo.getUid())) {
                SessionStore.setUid(userInfo.getUid());
                LocalStore.saveUid(userInfo.getUid());
                // Uses the same one-time AppsFlyer flag as LoginBootstrap, so whichever path runs
                // first binds the uid.
                if(!LocalStore.getInstance().getBoolean("sp.appsflyer.bind.uid", false)) {
                    LocalStore.putBoolean("sp.appsflyer.bind.uid", true);
                    AppsFlyerLib.getInstance().setCustomerUserId(userInfo.getUid());
                }
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("user_id", userInfo.getUid());
                hashMap.put("user_json", userInfo.getUserInfo());
                NRDataApi.getInstance().setCallBack(hashMap);
                if (listener != null) {
                    listener.success(hashMap);
                }
            }
            if (!TextUtils.isEmpty(userInfo.getToken())) {
                LocalStore.saveToken(userInfo.getToken());
                SessionStore.setAuthorization("Bearer " + userInfo.getToken());
            }
            // Always stored as false here, unlike the bootstrap path, which stores the server's
            // bind flag.
            LocalStore.putBoolean("sp.login.status", false);
        }
    }
}
