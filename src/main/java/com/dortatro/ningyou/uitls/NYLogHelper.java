package com.dortatro.ningyou.uitls;

import android.util.Log;

import com.dortatro.ningyou.NYDataAPI;

public class NYLogHelper {
    public static final String TAG = "NYSDK";

    /** Info lines are written only while NYDataAPI.isDebug is on. */
    public static void printI(String msg) {
        if (NYDataAPI.isDebug) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void printE(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
