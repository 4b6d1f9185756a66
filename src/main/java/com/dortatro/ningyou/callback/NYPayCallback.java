/*
 * Receives the purchased product id, or an error code and description.
 */
package com.dortatro.ningyou.callback;

public interface NYPayCallback {
    void success(String productId);

    void fail(String errorCode, String errorDes);
}
