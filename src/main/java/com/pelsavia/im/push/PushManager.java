/*
 * Registers the single notification channel, "messages", that notifications are posted to on
 * Android 8 and later, named from a string resource and at default importance; PushManager is one
 * eagerly made instance reached through getInstance.
 */
package com.pelsavia.im.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import chat.cekrpqgi.yvaol830c9.R;

/** Sets up where message notifications are shown: the app's notification channel (no push vendor here). */
public class PushManager {
    public static final String CHANNEL_ID = "messages";
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initPush(Context context) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.push_channel_name),
                NotificationManager.IMPORTANCE_DEFAULT));
    }
}
