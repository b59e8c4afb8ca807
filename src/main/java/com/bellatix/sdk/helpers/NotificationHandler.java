package com.bellatix.sdk.helpers;

import android.content.Context;

import com.bellatix.sdk.singleton.GlobalSingleton;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * The notifications choice. It is stored as "notifon", where the side menu reads it too, and
 * notifications count as on until a choice is made.
 */
public class NotificationHandler {

    private static final String TOPIC = "tips";

    private static Context context;

    public static void init(Context activity) {
        context = activity;
    }

    public static void setNotificationsEnabled(boolean enabled) {
        context.getSharedPreferences(GlobalSingleton.PREFS, Context.MODE_PRIVATE).edit().putBoolean("notifon", enabled).apply();
    }

    public static boolean getNotificationsEnabled() {
        return context.getSharedPreferences(GlobalSingleton.PREFS, Context.MODE_PRIVATE).getBoolean("notifon", true);
    }

    /**
     * Tells the push service whether to send this device the tips notifications.
     */
    public static void refreshNotificationsRemote(boolean enabled) {
        if (enabled) {
            FirebaseMessaging.getInstance().subscribeToTopic(TOPIC);
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(TOPIC);
        }
    }
}
