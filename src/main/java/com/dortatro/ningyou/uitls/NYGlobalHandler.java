package com.dortatro.ningyou.uitls;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

public class NYGlobalHandler {
    public static NYGlobalHandler _instance;

    public final Handler handler = new Handler(Looper.getMainLooper());

    public static NYGlobalHandler getInstance() {
        if (_instance == null) {
            _instance = new NYGlobalHandler();
        }
        return _instance;
    }

    /** Runs at once when called on the main thread, else posts to it. */
    public void executeOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    /** callback gets null, on the main thread, after the delay. */
    public void waitForSeconds(float seconds, Consumer<Void> callback) {
        handler.postDelayed(() -> callback.accept(null), (long) (seconds * 1000));
    }
}
