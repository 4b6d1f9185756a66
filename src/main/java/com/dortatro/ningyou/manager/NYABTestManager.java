/*
 * Sends the game's server requests: A/B config, shop items, login, cloud saves, game control, user
 * info, rankings, mail and server time. Each method builds a JSON body, usually with the numeric
 * gameId and the user id from NYAppConfig. It hands that body, with a request name from ReqName,
 * to NYHttpClient.DoRequest, which answers through the callback. Some methods pass the raw
 * response on, while the ranking, mail and server-time methods pass only the data object that
 * parseResponse extracts. When the body cannot be built, most methods report null or an empty
 * string to the callback at once instead of sending.
 */
package com.dortatro.ningyou.manager;

import com.dortatro.ningyou.callback.NYStringResultCB;
import com.dortatro.ningyou.module.NYNativeUtils;
import com.dortatro.ningyou.notificator.MyFirebaseMessagingService;
import com.dortatro.ningyou.uitls.NYAppConfig;
import com.dortatro.ningyou.uitls.NYHttpClient;
import com.dortatro.ningyou.uitls.NYLogHelper;
import com.dortatro.ningyou.uitls.NYUitls;

import org.json.JSONArray;
import org.json.JSONObject;

public class NYABTestManager {
    public static NYABTestManager _instance;

    /**
     * Request names passed as the first DoRequest argument. They are plain static fields, so an
     * assignment anywhere changes the name every later request uses.
     */
    public static class ReqName {
        public static String ReqABTestConfig = "ReqABTestConfig"; // ab测试参数
        public static String ReqShopItemPolicy = "ReqShopItemPolicy";//商品信息
        public static String ReqUploadRoleData = "ReqUploadRoleData";//上传存档
        public static String ReqGetCloudData = "ReqGetCloudData"; // 获取云存档
        public static String ReqClearCloudData = "ReqClearCloudData"; // 清除云存档
        public static String ReqGameLogin = "ReqGameLogin"; //登陆
        public static String ReqSetUserInfo = "ReqSetUserInfo";
        public static String ReqRecordRank = "ReqRecordRank";
        public static String ReqRankList = "ReqRankList";
        public static String ReqBatchRankList = "ReqBatchRankList";
        public static String ReqLastDayRank = "ReqLastDayRank";
        public static String ReqRankArrayList = "ReqRankArrayList";
        public static String ReqGetNewMail = "ReqGetNewMail";//获取邮件
        public static String ReqServerTime = "ReqServerTime";// 获取服务器时间
    }

    /**
     * Sent as type in login, as loginType in the cloud-save calls and as channel in
     * reqGameControl, so a new value must be set before those calls.
     */
    public String LoginType = "xinyue";

    public static NYABTestManager getInstance(){
        if(_instance == null){
            _instance = new NYABTestManager();
        }
        return _instance;
    }

    // 获取ab测试参数
    public void getABTestConfig(int platform, NYStringResultCB callback){
        try{
            JSONObject jjson = new JSONObject();
            // gameId is configured as text. Integer.parseInt throws NumberFormatException if it is
            // not numeric, and the catch then reports null to the callback without sending.
            jjson.put("gameId", Integer.parseInt(NYAppConfig.getGameId()));
            jjson.put("gameUid", NYAppConfig.getUserId());
            jjson.put("functionId",platform);
            NYHttpClient.DoRequest(ReqName.ReqABTestConfig, jjson, callback);
        } catch (Exception e){
            // Reached only when building or sending the request throws; the server's reply arrives
            // through the callback given to DoRequest.
            callback.OnResult(null);
            e.printStackTrace();
        }
    }

    //获取商品列表
    public void getShopItemPolicy(int platform, NYStringResultCB callback){
        try{
            JSONObject jjson = new JSONObject();
            jjson.put("gameId", Integer.parseInt(NYAppConfig.getGameId()));
            jjson.put("gameUid", NYAppConfig.getUserId());
            jjson.put("functionId",platform);
            // Same body as getABTestConfig; only the request name differs.
            NYHttpClient.DoRequest(ReqName.ReqShopItemPolicy, jjson, callback);
        } catch (Exception e){
            callback.OnResult(null);
            e.printStackTrace();
        }
    }

    // 登录
    public void login(NYStringResultCB callback)
    {
        try{
            // The user-info object from NYAppConfig gets the push token and the language, which
            // goes in under both language and currentLanguage. The object is then sent as a JSON
            // string inside data, not as a nested object. If getNRUserInfo returns null, put
            // throws and the catch reports null.
            JSONObject userinfo = NYAppConfig.getNRUserInfo();
            userinfo.put("firebaseToken", MyFirebaseMessagingService.firebaseMsgToken);
            userinfo.put("language", NYNativeUtils.getLanguage());
            userinfo.put("currentLanguage", NYNativeUtils.getLanguage());

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("gameId", Integer.parseInt(NYAppConfig.getGameId()));

            jsonObject.put("type", LoginType);
            jsonObject.put("data", userinfo.toString());
            NYHttpClient.DoRequest(ReqName.ReqGameLogin, jsonObject, callback);
        } catch (Exception e){
            callback.OnResult(null);
            e.printStackTrace();
        }
    }

    //保存云存档
    public void saveCloudData(String val, NYStringResultCB callback){
        // With no cloudUploadUrl configured, the save goes through the generic request call.
        // Otherwise NYHttpClient.UploadCloudData receives the raw string and no JSON body is
        // built.
        if(NYAppConfig.cloudUploadUrl.isEmpty()){
            try{
                JSONObject jjson = new JSONObject();
                jjson.put("gameId", Integer.parseInt(NYAppConfig.getGameId()));
                jjson.put("gameUid", NYAppConfig.getUserId());
                jjson.put("loginType", LoginType);
                jjson.put("roleData", val);
                NYHttpClient.DoRequest(ReqName.ReqUploadRoleData, jjson, callback);
            } catch (Exception e){
                callback.OnResult(null);
                e.printStackTrace();
            }
        } else {
            NYHttpClient.UploadCloudData(val, callback);
        }
    }

    //获取云存档
    public void readCloudData(NYStringResultCB callback)
    {
        try{
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("gameId", Integer.parseInt(NYAppConfig.getGameId()));
            jsonObject.put("gameUid", NYAppConfig.getUserId());
            jsonObject.put("loginType", LoginType);

            // The reply is passed on unparsed, unlike the ranking calls.
            NYHttpClient.DoRequest(ReqName.ReqGetCloudData, jsonObject, callback);
        } catch (Exception e){
            callback.OnResult(null);
            e.printStackTrace();
        }
    }

    //清除云存档
    public void clearCloudData(NYStringResultCB callback)
    {
        try{
            JSONObject jjson = new JSONObject();
            jjson.put("gameId", Integer.parseInt(NYAppConfig.getGameId()));
            jjson.put("gameUid", NYAppConfig.getUserId());
            jjson.put("loginType", LoginType);
            NYHttpClient.DoRequest(ReqName.ReqClearCloudData, jjson, callback);
        } catch (Exception e){
            callback.OnResult(null);
            e.printStackTrace();
        }
    }

    // 查询游戏控制信息
    public void reqGameControl(NYStringResultCB callback){
        try{
            JSONObject userInfo = NYAppConfig.getNRUserInfo();
            String version = NYUitls.getAppVersionName();
            // Defaults to US and is overwritten from the user info when that exists. getString
            // throws if isoCode is missing, which sends control to the catch and reports null.
            String isoCode = "US";
            if(userInfo != null){
                isoCode = userInfo.getString("isoCode");
            }
            JSONObject pJSON = new JSONObject();
            pJSON.put("gameId", Integer.parseInt(NYAppConfig.getGameId()));
            pJSON.put("channel", LoginType);//内外国 xinyue
            pJSON.put("version", version);
            // This request name is written inline rather than taken from ReqName.
            NYHttpClient.DoRequest("ReqGameControl", pJSON, callback);

        } catch (Exception e){
            callback.OnResult(null);
            NYLogHelper.printE(" ReqGameControl json init error: " + e.getMessage());
        }
    }

    // 绑定游戏用户信息
    public void bindUserInfo(String nickName, String portrait, NYStringResultCB callback){
        try{
            JSONObject jjson = new JSONObject();
            jjson.put("gameId", Integer.parseInt(NYAppConfig.getGameId()));
            jjson.put("gameUid", NYAppConfig.getUserId());
            jjson.put("nickName", nickName);
            jjson.put("portrait",portrait);
            // The reply is discarded, and the callback always receives an empty string: after the
            // server answers, or straight away if building the body fails.
            NYHttpClient.DoRequest(ReqName.ReqSetUserInfo, jjson, result->{
                callback.OnResult("");
            });
        } catch (Exception e){
            callback.OnResult("");
        }
    }

    // 上传排行榜信息
    public void uploadingRandInfo(String rankType, int rankValue, String extendValue, NYStringResultCB callback){
        try{
            JSONObject jjson = new JSONObject();
            jjson.put("gameId", Integer.parseInt(NYAppConfig.getGameId()));
            jjson.put("gameUid", NYAppConfig.getUserId());
            jjson.put("rankType", rankType);
            jjson.put("value",rankValue);
            jjson.put("extInfo",extendValue);
            // deviceType is always 0 in the ranking requests.
            jjson.put("deviceType",0);//默认
            NYHttpClient.DoRequest(ReqName.ReqRecordRank, jjson, callback);
        } catch (Exception e){
            callback.OnResult("");
        }
    }

    // 获取排行榜信息
    public void getRankList(String rankType, int beg, int end, NYStringResultCB callback){
        try{
            JSONObject jjson = new JSONObject();
            jjson.put("gameId", Integer.parseInt(NYAppConfig.getGameId()));
            jjson.put("gameUid", NYAppConfig.getUserId());
            jjson.put("rankType",rankType);
            jjson.put("begin", beg);
            jjson.put("end",end);
            jjson.put("deviceType",0);
            // Anything thrown while logging, parsing or inside the callback is caught here and
            // ignored.
            NYHttpClient.DoRequest(ReqName.ReqRankList, jjson, result -> {
                try{
                    NYLogHelper.printI("getRankList " + result);
                    callback.OnResult(parseResponse(result));
                } catch (Exception e){

                }
            });
        } catch (Exception e){
            callback.OnResult("");
        }
    }

    public void getBatchRankList(String rankType, int limitCount, NYStringResultCB callback){
        try{
            JSONObject jjson = new JSONObject();
            jjson.put("gameId", Integer.parseInt(NYAppConfig.getGameId()));
            jjson.put("gameUid", NYAppConfig.getUserId());
            // rankType must be JSON array text, such as ["a","b"]. Otherwise the JSONArray
            // constructor throws, the error is logged and the callback gets an empty string.
            jjson.put("rankType",new JSONArray(rankType));
            jjson.put("count",limitCount);
            jjson.put("deviceType",0);
            NYHttpClient.DoRequest(ReqName.ReqBatchRankList, jjson, result -> {
                callback.OnResult(parseResponse(result));
            });
        } catch (Exception e){
            callback.OnResult("");
            NYLogHelper.printE("getBatchRankList err: " + e);
        }
    }

    public void getRankArrayList(String rankType, String ranks, NYStringResultCB callback){
        try{
            JSONObject jjson = new JSONObject();
            jjson.put("gameId", Integer.parseInt(NYAppConfig.getGameId()));
            jjson.put("gameUid", NYAppConfig.getUserId());
            jjson.put("rankType",rankType);
            // ranks is sent as a plain string, not parsed into an array the way rankType is in
            // getBatchRankList.
            jjson.put("ranks",ranks);
            jjson.put("deviceType",0);
            NYLogHelper.printI("getRankArrayList 请求   " + jjson.toString());
            NYHttpClient.DoRequest(ReqName.ReqRankArrayList, jjson, result -> {
                NYLogHelper.printI("getRankArrayList " + result);
                callback.OnResult(parseResponse(result));
            });
        } catch (Exception e){
            callback.OnResult("");
        }
    }

    public void getLastDayRank(String rankType, NYStringResultCB callback){
        try{
            JSONObject jjson = new JSONObject();
            jjson.put("gameId", Integer.parseInt(NYAppConfig.getGameId()));
            jjson.put("gameUid", NYAppConfig.getUserId());
            jjson.put("rankType",rankType);
            jjson.put("deviceType",0);
            NYHttpClient.DoRequest(ReqName.ReqLastDayRank, jjson, result -> {
                NYLogHelper.printI("getLastDayRank " + result);
                callback.OnResult(parseResponse(result));
            });
        } catch (Exception e){
            callback.OnResult("");
        }
    }

    public void reqGetNewMail(NYStringResultCB callback){
        try{
            JSONObject jjson = new JSONObject();
            jjson.put("gameId", Integer.parseInt(NYAppConfig.getGameId()));
            jjson.put("gameUid",NYAppConfig.getUserId());
            // The current language is sent as curLan.
            jjson.put("curLan", NYNativeUtils.getLanguage());
            NYHttpClient.DoRequest(ReqName.ReqGetNewMail, jjson, result->{
                NYLogHelper.printI("reqGetNewMail " + result);
                callback.OnResult(parseResponse(result));
            });
        } catch (Exception e){
            callback.OnResult("");
        }
    }

    // 取出响应中的 data 字段，失败时返回空对象
    public final String parseResponse(String responseStr){
        JSONObject response;
        try{
            JSONObject json = new JSONObject(responseStr);
            responseStr = json.getString("data");

           response = new JSONObject(responseStr);
        } catch (Exception e){
            e.printStackTrace();
            response = new JSONObject();
        }
        return response.toString();
    }

    public void reqServerTime(NYStringResultCB callback){
        // The body is empty and there is no catch, so nothing here reports a fallback value to the
        // callback.
        JSONObject jjson = new JSONObject();
        NYHttpClient.DoRequest(ReqName.ReqServerTime, jjson, result->{
             callback.OnResult(parseResponse(result));
        });
    }
}
