/*
 * Shows a platform alert dialog over the given activity, with a title, a message and one button
 * that only closes it.
 */
package com.tencent.zb.utils;

import android.app.Activity;
import android.app.AlertDialog;

public class Util {

    public static void showResultDialog(Activity activity, String message, String title) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setNegativeButton("知道了", null).create().show();
    }
}
