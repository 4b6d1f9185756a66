package com.ny.sdk;

import com.games.good;
import com.dortatro.ningyou.NYDataAPI;
import com.dortatro.ningyou.callback.NYLoginCallback;
import com.dortatro.ningyou.notificator.MyFirebaseMessagingService;

public class MyApplication extends good {
    private static MyApplication app;

    public MyApplication() {
        super(0);
    }

    public static MyApplication getInstance() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set after super.onCreate, so getInstance returns null until this point.
        app = this;
        NYDataAPI.getInstance().initApplication(this);
        MyFirebaseMessagingService.getInstance().init(this);
        // Init success forwards the user JSON to Unity, which queues it if Unity has not called
        // Init yet; init failures are ignored.
        NYDataAPI.getInstance().initSDK(this, new NYLoginCallback() {
            @Override
            public void success(String uid, String userJson) {
                MainActivity.OnInitCallback(userJson);
            }

            @Override
            public void fail(int code, String msg) {

            }
        }, (expiredLogin) -> {
            // Fired when the account is blocked by a login on another device; Unity gets an empty
            // parameter.
            MainActivity.CallUnityFunc("ResObserveAccountLoginOtherDeviceBlock", "");
        });

    }
}
