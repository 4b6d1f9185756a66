/*
 * Starts the per-user SDK session once a user id is known. It resets the cloud upload URL,
 * initializes storage and reports a start login event. It then resolves the user ids either
 * locally for online games or through a game-server login. On success it passes the login data to
 * the caller's callback, loads cloud data and strategy configs, reports a success event and tags
 * crash reports with the third-party uid. The callback runs before readCloudData, so any work the
 * caller does in it comes before the cloud reads.
 */
package com.dortatro.ningyou.manager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dortatro.ningyou.NYDataAPI;
import com.dortatro.ningyou.analytics.NYAnalytics;
import com.dortatro.ningyou.analytics.NYAnalyticsManager;
import com.dortatro.ningyou.callback.NYStringResultCB;
import com.dortatro.ningyou.uitls.NYAppConfig;
import com.dortatro.ningyou.uitls.NYLogHelper;
import com.dortatro.ningyou.uitls.NYStorageUtils;
import com.dortatro.ningyou.uitls.NYStrategyUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NYController {

    /**
     * Created on the first getInstance call and reused afterward.
     */
    public static NYController _instance;
    public static NYController getInstance(){
        if(_instance == null){
            _instance = new NYController();
        }
        return _instance;
    }

    public void init(NYStringResultCB cb){
        //重置
        NYAppConfig.cloudUploadUrl = "";

        //初始化存储数据
        NYStorageUtils.getInstance().init();

        // One JSON object is reused for every login event, so each later put overwrites "status";
        // a failure also adds a "desc" key beside it.
        JSONObject data = new JSONObject();
        try {
            data.put("status",NYAnalytics.EventParam.STATUS_START);
        } catch (JSONException ignore) {
        }
        NYDataAPI.getInstance().sendEvent("sdk_server_login",data.toString(),NYAnalyticsManager.reportType_Sensors);

        // Online games skip the server login: the stored user id becomes both the user id and the
        // third-party uid, and the callback gets an empty string as login data.
        if (NYDataAPI.isOnlineGame()) {
            String userId = NYAppConfig.getUserId();
            String thirdUid = NYAppConfig.getUserId(); // 设置userId & thirdUid相同
            NYAppConfig.setUserId(userId);
            NYAppConfig.setThirdUid(thirdUid);

            if (cb != null) {
                cb.OnResult("");
            }

            //初始化返回成功后，获取远程数据
            readCloudData();
            try {
                data.put("status", NYAnalytics.EventParam.STATUS_SUC);
            } catch (Exception ignore) {
            }
            NYDataAPI.getInstance().sendEvent("sdk_server_login", data.toString(), NYAnalyticsManager.reportType_Sensors);
            FirebaseCrashlytics.getInstance().setUserId(thirdUid);
        }else{
            NYABTestManager.getInstance().login(s -> {
                NYLogHelper.printI("游戏服登录: "+s);
                try {
                    JSONObject json = new JSONObject(s);
                    // Only code 200 counts as success. "data" is itself a JSON string and is
                    // parsed a second time. createTime must be a numeric string, or Long.valueOf
                    // throws NumberFormatException and the catch below reports failure.
                    if (json.getInt("code") == 200) {
                        String rtnData = json.getString("data");
                        JSONObject rtnJson = new JSONObject(rtnData);
                        String userId = rtnJson.getString("gameUid");
                        String thirdUid = rtnJson.getString("thirdUid");
                        String createTime = rtnJson.getString("createTime");
                        NYAppConfig.setUserId(userId);
                        NYAppConfig.setThirdUid(thirdUid);
                        NYAppConfig.setCreateTime(Long.valueOf(createTime));
                        NYAppConfig.cloudUploadUrl = rtnJson.getString("cloudUrl");
                        if (cb != null) {
                            cb.OnResult(rtnData);
                        }

                        //初始化返回成功后，获取远程数据
                        readCloudData();
                        data.put("status", NYAnalytics.EventParam.STATUS_SUC);
                        NYDataAPI.getInstance().sendEvent("sdk_server_login", data.toString(), NYAnalyticsManager.reportType_Sensors);
                        FirebaseCrashlytics.getInstance().setUserId(thirdUid);
                    }else{
                        data.put("status", NYAnalytics.EventParam.STATUS_FAIL);
                        data.put("desc","http err:"+json.getInt("code"));
                        NYDataAPI.getInstance().sendEvent("sdk_server_login", data.toString(), NYAnalyticsManager.reportType_Sensors);
                    }
                } catch (Exception e) {
                    try {
                        data.put("status", NYAnalytics.EventParam.STATUS_FAIL);
                        data.put("desc", e.getMessage());
                        NYDataAPI.getInstance().sendEvent("sdk_server_login", data.toString(), NYAnalyticsManager.reportType_Sensors);
                    } catch (JSONException ignored) {
                    }
                    NYLogHelper.printE("游戏服登录解析失败："+e.getMessage());
                }
            });
        }
    }

    /**
     * Cloud storage is read first, and the strategy utilities are initialized only in its
     * completion callback, init before initStrategyConfig; the Facebook strategy request is sent
     * right away without waiting for that read.
     */
    public final void readCloudData(){
        NYStorageUtils.getInstance().readCloudData(version -> {
            NYStrategyUtils.getInstance().init();
            NYStrategyUtils.getInstance().initStrategyConfig();
        });

        NYFacebookManager.getInstance().initStrategyConfig();
    }
}
