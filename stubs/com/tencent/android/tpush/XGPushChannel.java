// Stand-in for the XG push service's delivery (the maker's push servers and the connection its SDK keeps to them are
// not available): a message sent to an account goes to the device as the broadcast that the service hands to the
// app, ACTION_PUSH_MESSAGE, addressed to the app's package; the receiver the app declares in its manifest for that
// action (an XGPushMessageReceiver) takes it only if the account is bound on the device. Here the sender is whoever
// stands for the push server: a test, or on a device `am broadcast` with the same action and extras.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;

public class XGPushChannel {
    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";

    public static void send(Context context, String account, int builderId, String title, String content,
                            String customContent) {
        Intent intent = new Intent(ACTION_PUSH_MESSAGE).setPackage(context.getPackageName());
        intent.putExtra("account", account);
        intent.putExtra("builder_id", builderId);
        intent.putExtra("msg_id", System.currentTimeMillis());
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        intent.putExtra("custom_content", customContent);
        context.sendBroadcast(intent);
    }
}
