package com.ny.data;

/**
 * An ApiCallback that ignores everything; subclasses override what they need.
 */
public class DefaultCallback implements ApiCallback {
    @Override
    public void onStart() {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onError(int errCode, String errDes) {
    }

    @Override
    public void onSuccess(String msg) {
    }
}
