package com.ny.data;

/**
 * Hears one account request, always on the main thread: onStart, then onSuccess or onError, then
 * onFinish.
 */
public interface ApiCallback {
    void onStart();

    void onFinish();

    /**
     * errCode is the HTTP status, or -1 when the server could not be reached.
     */
    void onError(int errCode, String errDes);

    void onSuccess(String msg);
}
