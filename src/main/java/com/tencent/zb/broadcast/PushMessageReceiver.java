package com.tencent.zb.broadcast;

import android.content.Context;

import com.tencent.android.tpush.XGPushMessageReceiver;
import com.tencent.zb.models.XGNotification;
import com.tencent.zb.utils.db.TestDBManager;

/**
 * Keeps each push message that XG delivers to the bound account, for MainTabActivity's
 * XGMessageReceiver to show on its next com.tencent.zb.xgmessage broadcast.
 */
public class PushMessageReceiver extends XGPushMessageReceiver {

    @Override
    public void onNotificationShowed(Context context, Message message) {
        TestDBManager.getInstance().insertXGNotification(context, new XGNotification(null, message.msgId,
                message.title, message.content, message.customContent, message.activity,
                message.notificationActionType, String.valueOf(System.currentTimeMillis())));
    }
}
