package com.ny.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The data SDK's saved state in SharedPreferences: uid, token, channel and flags.
 */
public final class LocalStore {
    private static SharedPreferences sp;

    public static void init(Context context) {
        sp = context.getSharedPreferences("nr_datalog", Context.MODE_PRIVATE);
    }

    public static SharedPreferences getInstance() {
        return sp;
    }

    public static void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    /**
     * True until a uid has been saved; clearing the uid later does not make it true again.
     */
    public static boolean isFirstInstall() {
        return !sp.contains("sp.uid");
    }

    public static void saveUid(String uid) {
        sp.edit().putString("sp.uid", uid).apply();
    }

    public static String getUid() {
        return sp.getString("sp.uid", "");
    }

    public static void saveToken(String token) {
        sp.edit().putString("sp.token", token).apply();
    }

    public static String getToken() {
        return sp.getString("sp.token", "");
    }

    public static void saveChannel(String channel) {
        sp.edit().putString("sp.channel", channel).apply();
    }

    public static String getChannel() {
        return sp.getString("sp.channel", "");
    }
}
