/*
 * Receives a login's uid and user JSON, or an error.
 */
package com.dortatro.ningyou.callback;

public interface NYLoginCallback {
    void success(String uid, String userJson);

    void fail(int code, String msg);
}
