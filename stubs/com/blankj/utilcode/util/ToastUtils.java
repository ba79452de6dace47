// Stand-in for AndroidUtilCode's ToastUtils (not its code): showShort(text) shows the text in a short Toast, on the
// main thread.
package com.blankj.utilcode.util;

import android.app.ActivityThread;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class ToastUtils {
    private ToastUtils() {
    }

    public static void showShort(final CharSequence text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ActivityThread.currentApplication(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
