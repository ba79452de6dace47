// Stand-in for the XG push SDK's message receiver (the maker's SDK is not available): the base of the receiver that
// the app declares in its manifest for XGPushChannel.ACTION_PUSH_MESSAGE. A message for an account that is not bound
// on this device is dropped. Otherwise it is shown as a notification built from the builder the app set under the
// message's builder id (its layout, with the title, content and time in the views the builder names, and its icons),
// and then handed to the app's onNotificationShowed. Tapping the notification opens the app.
package com.tencent.android.tpush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.format.DateFormat;
import android.widget.RemoteViews;

public abstract class XGPushMessageReceiver extends BroadcastReceiver {

    /** A delivered message; tapping its notification opens the app's launcher screen (action type 1). */
    public static class Message {
        public final long msgId;
        public final String title;
        public final String content;
        public final String customContent;
        public final String activity = "";
        public final int notificationActionType = 1;

        Message(Intent intent) {
            msgId = intent.getLongExtra("msg_id", 0);
            title = intent.getStringExtra("title");
            content = intent.getStringExtra("content");
            customContent = intent.getStringExtra("custom_content");
        }
    }

    public abstract void onNotificationShowed(Context context, Message message);

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (!XGPushManager.accounts(context).contains(intent.getStringExtra("account"))) {
            return;
        }
        Message message = new Message(intent);
        XGCustomPushNotificationBuilder builder = XGPushManager.sBuilders.get(intent.getIntExtra("builder_id", 0));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder notification;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel("xg_push", "push",
                    NotificationManager.IMPORTANCE_DEFAULT));
            notification = new Notification.Builder(context, "xg_push");
        } else {
            notification = new Notification.Builder(context);
        }
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        notification.setContentTitle(message.title).setContentText(message.content).setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, (int) message.msgId, open,
                        PendingIntent.FLAG_IMMUTABLE));
        if (builder != null) {
            RemoteViews views = new RemoteViews(context.getPackageName(), builder.layoutId);
            views.setTextViewText(builder.layoutTitleId, message.title);
            views.setTextViewText(builder.layoutTextId, message.content);
            views.setTextViewText(builder.layoutTimeId, DateFormat.format("HH:mm", System.currentTimeMillis()));
            notification.setSmallIcon(builder.icon).setContent(views)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), builder.notificationLargeIcon));
        } else {
            notification.setSmallIcon(android.R.drawable.stat_notify_chat);
        }
        manager.notify((int) message.msgId, notification.build());
        onNotificationShowed(context, message);
    }
}
