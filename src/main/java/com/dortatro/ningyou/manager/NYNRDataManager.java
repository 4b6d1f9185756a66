/*
 * Bridges the NRDataApi account SDK into this SDK. init starts it, and login, logout and
 * unregister forward their success maps to parseUserData and their failures to the caller's
 * callback. parseUserData stores the user id, create time and user info, tags AppLovin with the
 * user id, and then runs NYController.init. That callback adds the login data, reports success to
 * the caller and initializes NYZCManager. The remaining methods send game-config requests through
 * NYHttpClient.
 */
package com.dortatro.ningyou.manager;

import android.app.Activity;
import android.content.Context;

import com.applovin.sdk.AppLovinSdk;
import com.nr.datalog.api.NRDataApi;
import com.nr.datalog.global.InitListener;
import com.nr.datalog.global.LoginListener;
import com.nr.datalog.global.NRConfig;
import com.dortatro.ningyou.NYDataAPI;
import com.dortatro.ningyou.analytics.NYAnalyticsManager;
import com.dortatro.ningyou.callback.NYBooleanResultCB;
import com.dortatro.ningyou.callback.NYLoginCallback;
import com.dortatro.ningyou.callback.NYStringResultCB;
import com.dortatro.ningyou.module.NYNativeUtils;
import com.dortatro.ningyou.uitls.NYAppConfig;
import com.dortatro.ningyou.uitls.NYHttpClient;
import com.dortatro.ningyou.uitls.NYLogHelper;
import com.dortatro.ningyou.uitls.NYUitls;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NYNRDataManager {

    /**
     * Set to true only after the first initSuccess has finished parseUserData; if that call
     * throws, the flag stays false and a later initSuccess is handled again.
     */
    public static boolean isInit = false;

    /**
     * 初始化SDK.
     */
    public static void init(Context context, NRConfig config, NYLoginCallback cb, NYBooleanResultCB forceOfflineCB) {
        NYLogHelper.printI("NRDataApi 初始化!!!");
        NRDataApi.startDataSDK(context, config, new InitListener() {
            @Override
            public void initSuccess(Map map) {
                //只处理首次初始化回调
                if (isInit) return;
                NYDataAPI.getInstance().sendEvent("sdk_init_suc", null, NYAnalyticsManager.reportType_Sensors);

                NYLogHelper.printI("NRDataApi 初始化回调成功!!!");
                parseUserData(map, cb);
                isInit = true;

            }

            @Override
            public void registerFail() {
                NYLogHelper.printI(" 初始化失败,重试");
                // Retries by calling init again with the same arguments; each further registration
                // failure repeats this.
                init(context, config, cb, forceOfflineCB);
            }

            @Override
            public void forceOffline() {
                NYLogHelper.printI(" 其它设备已经登录，需要走互踢流程");
                // forceOfflineCB is called without a null check, so callers must pass one.
                forceOfflineCB.OnResult(true);
            }
        });
    }

    /**
     * 登录
     */
    public static void login(Activity activity, int accountType, final NYLoginCallback loginCallback) {
        // Success and failure both go to loginCallback, which must not be null; logout and
        // unregister below follow the same pattern.
        NRDataApi.getInstance().login(activity, accountType, new LoginListener() {
            @Override
            public void success(Map map) {
                NYLogHelper.printI("[Login] success");
                parseUserData(map, loginCallback);
            }

            @Override
            public void fail(int errorCode, String errorDes) {
                NYLogHelper.printI("[Login] fail: code=" + errorCode + " " + errorDes);
                loginCallback.fail(errorCode, errorDes);
            }
        });
    }

    /**
     * 登出
     */
    public static void logout(final NYLoginCallback callback) {
        NRDataApi.getInstance().logout(new LoginListener() {
            @Override
            public void success(Map map) {
                NYLogHelper.printI("[logout] success");
                parseUserData(map, callback);
            }

            @Override
            public void fail(int errorCode, String errorDes) {
                NYLogHelper.printI("[logout] fail: code=" + errorCode + " " + errorDes);
                callback.fail(errorCode, errorDes);
            }
        });
    }

    /**
     * 注销
     */
    public static void unregister(final NYLoginCallback callback) {
        NRDataApi.getInstance().unregister(new LoginListener() {
            @Override
            public void success(Map map) {
                NYLogHelper.printI("[unregister] success");
                parseUserData(map, callback);
            }

            @Override
            public void fail(int errorCode, String errorDes) {
                NYLogHelper.printI("[unregister] fail: code=" + errorCode + " " + errorDes);
                callback.fail(errorCode, errorDes);
            }
        });
    }

    /**
     * 切换账号
     */
    public static void tryToChangeAccountWithSuccess(final NYStringResultCB callback) {
        //只重置 userInfo
        NRDataApi.getInstance().resetUserInfo();
    }

    /**
     * A null map fails with -1. A map without "user_json" returns without calling callback.
     * user_json must be a JSON string with userId and ctime in "yyyy-MM-dd HH:mm:ss", parsed in
     * the device's default time zone.
     */
    public static void parseUserData(Map map, NYLoginCallback callback) {
        if (map != null) {
            NYLogHelper.printI("user info: " + new JSONObject(map));
            if (map.containsKey("user_json")) {
                try {
                    String userInfo = (String)map.get("user_json");
                    // A null or empty user_json fails with code 4 and returns before any state is
                    // stored.
                    if (null == userInfo || userInfo.isEmpty()) {
                        callback.fail(4, "DORTATRO 用户信息解析报错");
                        NYLogHelper.printI("用户信息解析报错!!!!");
                        return;
                    }
                    JSONObject jsonUserInfo = new JSONObject(userInfo);
                    // A missing userId or ctime key throws JSONException, which the outer catch
                    // turns into fail(4) and rethrows; if only ctime is missing, the user id has
                    // already been stored.
                    String userId = jsonUserInfo.getString("userId");
                    NYAppConfig.setUserId(userId);
                    // ctime becomes epoch milliseconds, the unit that
                    // NYFacebookManager.checkInTime compares against the current time.
                    DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        Date date = simpleDateFormat.parse(jsonUserInfo.getString("ctime"));
                        NYAppConfig.setCreateTime(date.getTime());
                    } catch (ParseException e) {
                        // An unparsable ctime escapes as a RuntimeException. The JSONException
                        // catch below does not take it, so callback is never called.
                        throw new RuntimeException(e);
                    }

                    // customData holds the package name, app version and language. If any put
                    // fails, customData is not attached and the user info is stored without it.
                    JSONObject customData = new JSONObject();
                    String packName = NYAppConfig.getContext().getPackageName();
                    String versionName = NYUitls.getAppVersionName();
                    try{
                        customData.put("appPackName",packName);
                        customData.put("appVersion",versionName);
                        customData.put("language",NYNativeUtils.getLanguage());

                        jsonUserInfo.put("customData",customData);
                    }catch (JSONException e){
                        //异常时安全丢弃
                    }

                    AppLovinSdk.getInstance(NYAppConfig.getContext()).setUserIdentifier(userId);
                    // Stored before NYController.init so that the Facebook strategy request
                    // started from readCloudData can read its isoCode.
                    NYAppConfig.setNRUserInfo(jsonUserInfo);
                    //初始化
                    NYController.getInstance().init((String loginData) -> {
                        try {
                            jsonUserInfo.put("loginData",loginData);
                            NYAppConfig.setNRUserInfo(jsonUserInfo);
                            callback.success(userId, jsonUserInfo.toString());
                        } catch (JSONException e) {
                            callback.fail(4, "DORTATRO 用户信息解析报错");
                            NYLogHelper.printI("用户信息解析报错!!!!"+e.getMessage());
                            // The rethrow leaves this callback; on the game-server login path,
                            // NYController's own catch then reports a failed login event.
                            throw new RuntimeException(e);
                        }

                        //自定义策略初始化
                        NYZCManager.getInstance().init();
                    });
                } catch (JSONException e) {
                    // After fail(4), the exception is rethrown as a RuntimeException, so callers
                    // of parseUserData, including the init listener, see it propagate.
                    callback.fail(4, "DORTATRO 用户信息解析报错");
                    NYLogHelper.printI("用户信息解析报错!!!!");
                    throw new RuntimeException(e);
                }
            }
        }else{
            callback.fail(-1, "DORTATRO 没有获取到用户信息");
        }
    }

    // 拉取扩展云配置
    public static void reqGameConfig(NYStringResultCB cb) {
        // gameId must parse as an integer. If it does not, the error is logged and the request
        // still goes out, without thirdUid, because the puts stop at the failure.
        JSONObject post = new JSONObject();
        try {
            post.put("gameId", Integer.parseInt(NYAppConfig.getGameId()));
            post.put("thirdUid", NYAppConfig.getThirdUid());
        } catch (Exception e) {
            NYLogHelper.printI("reqGameConfig json init fail:" + e.getMessage());
        }

        NYHttpClient.DoRequest("ReqGameConfig", post, cb);
    }

    public static void reqGameConfig_Online(String param,NYStringResultCB cb){
        // Passes the caller's parameter string straight to the online game-config request;
        // handling of the reply is left to NYHttpClient and cb.
        NYHttpClient.DoRequestGameConfig_Online(param,cb);
    }
}
