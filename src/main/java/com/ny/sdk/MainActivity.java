package com.ny.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.example.testida.delaytoload;
import com.example.utils.UnzipAssets;
import com.dortatro.ningyou.NYDataAPI;
import com.dortatro.ningyou.analytics.NYAnalyticsManager;
import com.dortatro.ningyou.notificator.MyFirebaseMessagingService;
import com.dortatro.ningyou.uitls.NYLogHelper;
import com.unity.wg.v;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

import org.json.JSONObject;

/**
 * Unity entry activity. Its static methods forward SDK events to a Unity object by name and hold
 * them until Unity calls Init.
 */
public class MainActivity extends UnityPlayerActivity {
    private static String receiveObject = "";
    /**
     * Calls raised before Init, replayed in the order they arrived.
     */
    static Queue<CallUnityInfo> delayCallUnityInfo = new LinkedList<>();

    @Override
    protected void onCreate(Bundle bundle) {
        // These run before super.onCreate, so they finish before the parent activity sets itself
        // up.
        UnzipAssets.releaseData(this, "data.zip");
	delaytoload.startup(true);
        Log.i("UnityAndroid", "onActivityCreate");
	v.r(this);
        super.onCreate(bundle);
        NYDataAPI.onActivityCreate(this);
        Intent pushIntent=getIntent();
        // A "google.message_id" extra marks a launch from a Firebase notification tap, reported
        // once as an event.
        if(pushIntent!=null&&pushIntent.hasExtra("google.message_id")) {
            NYDataAPI.getInstance().sendEvent("onPushMessageClick",null,NYAnalyticsManager.reportType_Sensors);
        }
    }

    @Override
    protected void onResume() {
        Log.i("UnityAndroid", "onActivityResume");
        super.onResume();
        NYDataAPI.onActivityResume(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.i("UnityAndroid", "onActivityNewIntent");
        super.onNewIntent(intent);
        // The new intent becomes the activity's, so its deep link is the one checked.
        setIntent(intent);
        NYDataAPI.onActivityNewIntent(this);
    }
    
    /**
     * receiveObj must be non-null and non-empty. With an empty name, each replayed call would go
     * back onto the queue through CallUnityFunc.
     */
    public static void Init(String receiveObj) {
        NYLogHelper.printI("Unity Call Init Sdk");
        receiveObject = receiveObj;
        while(!delayCallUnityInfo.isEmpty()) {
            CallUnityInfo call = delayCallUnityInfo.poll();
            // Drained before returning, so Unity gets earlier events first. For example, an
            // OnPayCallBack raised before Init is sent here.
            CallUnityFunc(call.methodName, call.methodParam);
        }
    }

    public static void OnAdsCallBack(String msg, HashMap map){
        CallUnityFunc("OnAdsCallBack", msg);
    }

    public static void OnPayCallBack(String msg){
        CallUnityFunc("OnPayCallBack", msg);
    }

    public static void OnPayInfoCallBack(String msg){
        CallUnityFunc("OnPayInfoCallBack", msg);
    }

    public static void OnABTestingCallBack(String msg){
        CallUnityFunc("OnABTestingCallBack", msg);
    }

    public static void OnGetShopItemPolicy(String msg){
        CallUnityFunc("OnGetShopItemPolicy", msg);
    }

    public static void OnInitCallback(String msg) {
        // errCode 0 marks success. The user JSON is nested as a string, so Unity has to parse it a
        // second time.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("errCode", 0);
            jsonObject.put("errDes", "");
            jsonObject.put("user_json", msg);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        CallUnityFunc("InitCallBack", jsonObject.toString());
        // The Firebase token is sent with init only when it is already known; otherwise Unity has
        // to wait for a later OnGetFirebaseMsgToken.
        if(MyFirebaseMessagingService.firebaseMsgToken == null || MyFirebaseMessagingService.firebaseMsgToken.isEmpty()) {
            Log.e("UnityAndroid", "MyFirebaseMessagingService.firebaseMsgToken is null or empty");
        }
        else {
            CallUnityFunc("OnGetFirebaseMsgToken", MyFirebaseMessagingService.firebaseMsgToken);
        }
    }

    /**
     * The caller picks the Unity method name, so different login paths can report to different
     * handlers.
     */
    public static void OnLoginSuccess(String uid, String msg, String callBackFuncName) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("errCode", 0);
            jsonObject.put("errDes", "");
            jsonObject.put("uid", uid);
            jsonObject.put("user_json", msg);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        CallUnityFunc(callBackFuncName, jsonObject.toString());
    }

    public static void OnLoginFail(int code, String msg, String callBackFuncName) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("errCode", code);
            jsonObject.put("errDes", msg);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        CallUnityFunc(callBackFuncName, jsonObject.toString());
    }

    public static void CallUnityFunc(String methodName, String methodParam) {
        // An empty receiveObject means Init has not run yet, so the call is queued instead of
        // sent.
        if(receiveObject.isEmpty()) {
            CallUnityInfo call = new CallUnityInfo();
            call.methodName = methodName;
            call.methodParam = methodParam;
            delayCallUnityInfo.add(call);
            NYLogHelper.printI("delay CallUnityFunc method = " + methodName);
        }
        else {
            NYLogHelper.printI("CallUnityFunc method = " + methodName + "\nparam = " + methodParam);
            UnityPlayer.UnitySendMessage(receiveObject, methodName, methodParam);
        }
    }


    static class CallUnityInfo {
        String methodName;
        String methodParam;
    }

    public static void OnReadCloudData(String values){
        CallUnityFunc("OnReadCloudData", values);
    }

    public static void OnReqGameConfig(String values){
        CallUnityFunc("OnReqGameConfig", values);
    }

    /**
     * 向U3D提供FireBaseToken
     */
    public static void OnGetFirebaseMsgToken(String firebaseMsgToken){
        CallUnityFunc("OnGetFirebaseMsgToken", firebaseMsgToken);
    }

}
