package com.ny.data;

import java.util.HashMap;

/**
 * The current session in memory: the uid and the Authorization value ("Bearer <token>" or "").
 */
public final class SessionStore {
    private static String uid = "";
    private static String authorization = "";

    public static void setUid(String value) {
        uid = value;
    }

    public static String getUid() {
        return uid;
    }

    public static void setAuthorization(String value) {
        authorization = value;
    }

    /**
     * A new map each call, so a request keeps the headers it was built with.
     */
    public static HashMap<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", authorization);
        return headers;
    }
}
