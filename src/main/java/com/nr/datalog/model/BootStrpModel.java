package com.nr.datalog.model;

/**
 * The account server's bootstrap answer: the user (uid and token), the user JSON as text and
 * whether the user is signed in with an account. Filled by Gson.
 */
public class BootStrpModel {
    private UserInfo user;
    private String userInfo;
    private boolean bindLogin;

    public UserInfo getUser() {
        return user;
    }

    public String getUserInfo() {
        return userInfo;
    }

    public boolean isBindLogin() {
        return bindLogin;
    }
}
