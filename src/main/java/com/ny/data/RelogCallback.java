package com.ny.data;

import com.nr.datalog.global.LoginListener;

/**
 * After a successful call, clears the stored and in-memory session, then runs a fresh bootstrap
 * with the same listener.
 */
public final class RelogCallback
        implements ApiCallback {
    public final LoginListener listener;

    public RelogCallback(LoginListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onStart() {

    }

    @Override
    public final void onFinish() {

    }

    @Override
    public final void onError(int errCode, String errDes) {
        if (listener != null) {
            listener.fail(3, errDes);
            Logger.log("Login:: api fail，msg = " + errDes);
        }
    }

    @Override
    public final void onSuccess(String msg) {
        // Cleared first so the bootstrap request carries an empty Authorization and the new uid
        // and token replace the old ones.
        LocalStore.saveUid("");
        LocalStore.saveToken("");
        SessionStore.setAuthorization("");
        SessionStore.setUid("");
        LoginBootstrap.bootstrapLogin(listener);
    }
}
