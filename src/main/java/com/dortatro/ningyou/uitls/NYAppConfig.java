/*
 * Holds the SDK's process-wide session values in static fields that callers set and any class
 * reads back through plain getters. The strings start empty, createTime at zero, and the context
 * and NR user info as null. Nothing survives a process restart, so every value must be set again
 * after each start.
 */
package com.dortatro.ningyou.uitls;

import android.content.Context;

import com.dortatro.ningyou.BuildConfig;

import org.json.JSONObject;

/**
 * The SDK's shared state, kept in memory only.
 */
public class NYAppConfig {
    /**
     * NYHttpClient reads meta-data through this context and NYAppsflyerManager logs events with
     * it, so it must be set before either is used.
     */
    private static Context context;
    private static String gameId = "";
    private static String userId = "";
    private static String thirdUid = "";
    private static long createTime;
    private static JSONObject nrUserInfo;

    /** Cloud save address from the game-server login (ReqGameLogin cloudUrl); empty means saves go through ReqUploadRoleData. */
    public static String cloudUploadUrl = "";

    public static void setContext(Context ctx) {
        context = ctx;
    }

    public static Context getContext() {
        return context;
    }

    public static void setGameId(String id) {
        gameId = id;
    }

    public static String getGameId() {
        return gameId;
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static String getUserId() {
        return userId;
    }

    public static void setThirdUid(String uid) {
        thirdUid = uid;
    }

    public static String getThirdUid() {
        return thirdUid;
    }

    public static void setCreateTime(long time) {
        createTime = time;
    }

    public static long getCreateTime() {
        return createTime;
    }

    public static void setNRUserInfo(JSONObject info) {
        nrUserInfo = info;
    }

    public static JSONObject getNRUserInfo() {
        return nrUserInfo;
    }

    public static String getVersion() {
        return BuildConfig.BUILD_VERSION_NAME;
    }
}
