/*
 * Posts a system notification for each "message" push the session delivers while this service
 * runs, except messages the signed-in user sent. onCreate registers the listener with the session
 * and onDestroy removes that same instance.
 */
package com.pelsavia.imsdk.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.google.gson.JsonElement;
import com.pelsavia.im.push.PushManager;
import com.pelsavia.imsdk.netty.model.MsgBean;

import unnamed.AppSession;
import unnamed.JsonUtil;

/**
 * Shows a notification for each message pushed while it runs; tapping one starts the app from its
 * launcher with the chat's type ("0" one-to-one) and id, which the main screen hands over to that chat.
 */
public class MsgPushService extends Service {
    private static int notificationIcon = android.R.drawable.sym_action_chat;
    /**
     * Held in a field so onDestroy removes the very instance it added; a new method reference
     * would not match it.
     */
    private final AppSession.PushListener onMessage = this::notifyMessage;
    private AppSession session;

    public static void setNotificationIcon(int resId) {
        notificationIcon = resId;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        session = AppSession.getInstance();
        // getInstance is null before the first build; then nothing is registered and onDestroy
        // skips removal.
        if (session != null) {
            session.addPushListener("message", onMessage);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder();
    }

    @Override
    public void onDestroy() {
        if (session != null) {
            session.removePushListener("message", onMessage);
        }
        super.onDestroy();
    }

    private void notifyMessage(JsonElement data) {
        MsgBean msg = JsonUtil.getGson().fromJson(data, MsgBean.class);
        boolean group = msg.chatType == MsgBean.CHAT_GROUP;
        // The user's own messages get no notification. session is non-null here, since the
        // listener is only registered when it is.
        if (msg.fromRealUid != null && msg.fromRealUid.equals(session.getConfig().userUid)) {
            return;
        }
        // A group chat opens by its id (targetId), a one-to-one chat by the sender's uid;
        // sessionId and chatId carry the same value.
        Intent open = getPackageManager().getLaunchIntentForPackage(getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("chatType", group ? "1" : "0")
                .putExtra("sessionId", group ? msg.targetId : msg.fromRealUid)
                .putExtra("chatId", group ? msg.targetId : msg.fromRealUid);
        // A request code per message keeps each notification's PendingIntent, with its own extras,
        // apart from the others.
        Notification notification = new Notification.Builder(this, PushManager.CHANNEL_ID)
                .setSmallIcon(notificationIcon)
                .setContentTitle(msg.fromNickName)
                .setContentText(msg.content)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(this, msg.hashCode(), open, PendingIntent.FLAG_IMMUTABLE))
                .build();
        // The id comes from the fp, so a repeated push of one message replaces its notification.
        getSystemService(NotificationManager.class).notify(String.valueOf(msg.fp).hashCode(), notification);
    }
}
