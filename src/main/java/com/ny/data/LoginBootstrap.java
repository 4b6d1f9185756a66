package com.ny.data;

import android.os.Build;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.nr.datalog.api.NRDataApi;
import com.nr.datalog.global.LoginListener;
import com.nr.datalog.model.BootStrpModel;
import com.nr.datalog.model.UserInfo;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Sends the bootstrap request that creates or restores a session from the Sensors analytics ids,
 * then stores the uid and token the server returns.
 */
public final class LoginBootstrap {

    public static final class EmptyCallback extends DefaultCallback {
    }

    public static final EmptyCallback instance = new EmptyCallback();

    public static void bootstrapLogin(final LoginListener loginListener) {
        try {
            String distinctId = SensorsDataAPI.sharedInstance().getDistinctId();
            String anonymousId = SensorsDataAPI.sharedInstance().getAnonymousId();
            boolean firstInstall = LocalStore.isFirstInstall();
            JSONObject params = new JSONObject();
            params.put("firstInstall", firstInstall);
            params.put("anonymousId", anonymousId);
            params.put("distinctId", distinctId);
            String osVersion = "";
            // If reading the release string throws, an empty OS version is sent instead.
            try {
                osVersion = Build.VERSION.RELEASE;
            } catch (Exception unused) {
            }
            params.put("os", osVersion);
            params.put("sysModel", Build.MODEL);
            RequestBuilder b = new RequestBuilder().path("hwycclient/app/bootstrap").body(params.toString());
            // Headers are read when the request is built, so whatever Authorization SessionStore
            // holds now goes out with it.
            b.headers = SessionStore.getHeaders();
            b.build().enqueue(new ApiCallback() {
                @Override
                public final void onStart() {
                }

                @Override
                public final void onFinish() {
                }

                // Every API failure is reported with code 3, as LoginResultCallback does.
                @Override
                public final void onError(int errCode, String errDes) {
                    if (loginListener != null) {
                        loginListener.fail(3, errDes);
                    }
                }

                @Override
                public final void onSuccess(String msg) {
                    Logger.log(msg);
                    BootStrpModel bootStrpModel = JsonUtils.fromJson(msg, BootStrpModel.class);
                    if (bootStrpModel != null && bootStrpModel.getUser() != null) {
                        UserInfo user = bootStrpModel.getUser();
                        if (user != null && !TextUtils.isEmpty(user.getUid())) {
                            SessionStore.setUid(user.getUid());
                            LocalStore.saveUid(user.getUid());
                            // The stored flag makes the AppsFlyer customer user id get set once;
                            // while it stays true, a later login with another uid does not change
                            // it.
                            if (!LocalStore.getInstance().getBoolean("sp.appsflyer.bind.uid", false)) {
                                LocalStore.putBoolean("sp.appsflyer.bind.uid", true);
                                AppsFlyerLib.getInstance().setCustomerUserId(user.getUid());
                            }
                            HashMap<String, Object> hashMap = new HashMap<>();
                            hashMap.put("user_id", bootStrpModel.getUser().getUid());
                            hashMap.put("user_json", bootStrpModel.getUserInfo());
                            NRDataApi.getInstance().setCallBack(hashMap);
                            // The listener only hears success when the response carried a
                            // non-empty uid.
                            if (loginListener != null) {
                                loginListener.success(hashMap);
                            }
                        }
                        // The token is handled apart from the uid, so a response with a token but
                        // no uid still authorizes later requests.
                        if (user != null && !TextUtils.isEmpty(user.getToken())) {
                            LocalStore.saveToken(user.getToken());
                            SessionStore.setAuthorization("Bearer " + user.getToken());
                        }
                        // Login status follows the server's isBindLogin here, while
                        // LoginResultCallback always stores false.
                        LocalStore.putBoolean("sp.login.status", bootStrpModel.isBindLogin());
                    }
                }
            });
        } catch (Exception e) {
            // Any exception while building or sending the request is only logged; no callback
            // fires.
            Logger.log("Exception:: msg = " + e.getMessage());
        }
    }

}
