/*
 * Window and view styling: a recursive walk sets a typeface on every TextView in a view tree, and
 * two methods set the status bar either to transparent with the content beneath it or to the
 * system's translucent tint.
 */
package com.tencent.zb.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * The app font and the status bar look.
 */
public class TypefaceUtil {

    /**
     * Sets the app font on every TextView (buttons and inputs included) under root.
     */
    public static void setTypeFace(Context context, ViewGroup root) {
        if (root == null) {
            return;
        }
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            // Groups are checked first and walked depth-first, so layouts nested to any depth are
            // covered; TextView subclasses such as Button and EditText take the else branch.
            if (child instanceof ViewGroup) {
                setTypeFace(context, (ViewGroup) child);
            } else if (child instanceof TextView) {
                ((TextView) child).setTypeface(Typeface.DEFAULT);
            }
        }
    }

    /**
     * 沉浸式状态栏: the content reaches under a transparent status bar.
     */
    public static void statusBarGone(Activity activity) {
        Window window = activity.getWindow();
        // setStatusBarColor only takes effect when FLAG_TRANSLUCENT_STATUS is off and
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is on, so these two steps must come before it.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // LAYOUT_FULLSCREEN lays the content out under the status bar; LAYOUT_STABLE keeps the
        // insets the same when the system bars show or hide.
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    public static void translucentBar(Activity activity) {
        // Adds the flag that statusBarGone clears, so whichever of the two runs last decides the
        // look.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
}
