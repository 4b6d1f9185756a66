package com.nr.datalog.model;

/**
 * A user as the account server answers it: uid, session token and the user JSON as text
 * ({"userId":..,"ctime":"yyyy-MM-dd HH:mm:ss","isoCode":..}). Filled by Gson.
 */
public class UserInfo {
    private String uid;
    private String token;
    private String userInfo;

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getUserInfo() {
        return userInfo;
    }
}
