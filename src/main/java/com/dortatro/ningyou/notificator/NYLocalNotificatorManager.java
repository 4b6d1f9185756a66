/*
 * Creates the notification channel that local notifications post to, under CHANNEL_ID, through one
 * lazily created instance.
 */
package com.dortatro.ningyou.notificator;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.dortatro.ningyou.uitls.NYLogHelper;

public class NYLocalNotificatorManager {
    public static NYLocalNotificatorManager _instance;

    public static final String CHANNEL_ID = "ny_local_notification";

    public static NYLocalNotificatorManager getInstance() {
        if (_instance == null) {
            _instance = new NYLocalNotificatorManager();
        }
        return _instance;
    }

    /** Creates the channel for local notifications (API 26+). */
    public void init(Context context) {
        // Channels exist only from Android 8.0 (API 26); older versions skip creation and need no
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists makes no duplicate, so init can run more
            // than once.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT);
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        NYLogHelper.printI("local notification init");
    }
}
