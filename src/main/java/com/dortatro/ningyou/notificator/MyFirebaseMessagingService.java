/*
 * Keeps this install's Firebase Cloud Messaging token in a static field: init starts Firebase and
 * asks for the current token, and onNewToken overwrites the token whenever Firebase issues a new
 * one.
 */
package com.dortatro.ningyou.notificator;

import android.app.Application;

import com.dortatro.ningyou.uitls.NYLogHelper;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;

/**
 * The app's Firebase messaging service; keeps this install's push token.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    public static MyFirebaseMessagingService _instance;

    /** This install's token, null until Firebase Messaging has answered. */
    public static String firebaseMsgToken;

    public static MyFirebaseMessagingService getInstance() {
        if (_instance == null) {
            _instance = new MyFirebaseMessagingService();
        }
        return _instance;
    }

    public void init(Application application) {
        FirebaseApp.initializeApp(application);
        // The token arrives asynchronously, so firebaseMsgToken stays null until this listener
        // runs; a failure is only logged and leaves the field unchanged.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                NYLogHelper.printE("firebase getToken failed");
                return;
            }
            firebaseMsgToken = task.getResult();
            NYLogHelper.printI("firebase token: " + firebaseMsgToken);
        });
    }

    @Override
    public void onNewToken(String token) {
        NYLogHelper.printI("firebase new token: " + token);
        firebaseMsgToken = token;
    }
}
