// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging.FirebaseMessaging): this install's token,
// made once and kept in the SharedPreferences of the context given to FirebaseApp.initializeApp.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    /** Fails when FirebaseApp.initializeApp has not run. */
    public synchronized Task<String> getToken() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (app == null) {
            Log.i("FirebaseMessaging", "getToken failed: FirebaseApp not initialized");
            return new Task<>(false, null);
        }
        SharedPreferences prefs = app.getApplicationContext().getSharedPreferences("firebase_messaging_standin", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).commit();
        }
        Log.i("FirebaseMessaging", "getToken " + token);
        return new Task<>(true, token);
    }
}
