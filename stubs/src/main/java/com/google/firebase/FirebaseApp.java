// Stand-in for Firebase (com.google.firebase.FirebaseApp): keeps the context the other Firebase stand-ins store their data in.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;
    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    /** Binds the given context (each call rebinds it). */
    public static synchronized FirebaseApp initializeApp(Context context) {
        instance = new FirebaseApp(context);
        return instance;
    }

    /** The initialised app, or null before initializeApp. */
    public static synchronized FirebaseApp getInstance() {
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }
}
