package com.ny.data;

import android.util.Log;

import com.nr.datalog.api.NRDataApi;

/**
 * Logs the data SDK's messages under one tag while the config's log switch is on.
 */
public final class Logger {
    public static final String TAG = "NRDataLog";

    public static void log(String msg) {
        if (NRDataApi.getInstance().isLogEnable()) {
            Log.i(TAG, "" + msg);
        }
    }
}
