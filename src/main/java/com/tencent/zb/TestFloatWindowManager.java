/*
 * Keeps at most one floating test window on screen, held in static fields shared by the whole
 * process. createWindow builds the view and its layout params, gets the WindowManager through
 * getWindowManager, and adds the view only when none exists. removeWindow detaches the view and
 * clears mView, so the next createWindow builds a fresh one. The enabled switch is stored in the
 * "zb" preferences and mirrored in mEnabled.
 */
package com.tencent.zb;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;

import com.tencent.zb.models.TestCase;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.Log;

public class TestFloatWindowManager {
    public final static String TAG = "TestFloatWindowManager";

    public static WindowManager mWindowManager;
    public static TestFloatView mView;
    /**
     * Built once and not cleared by removeWindow, so a recreated window reuses this same params
     * object.
     */
    public static WindowManager.LayoutParams mParams = null;
    public static boolean mEnabled = false;

    public static boolean isWindowShowing(){
        return mView != null;
    }

    public static void createWindow(Context context, TestCase tc, TestUser user){
        WindowManager windowManager = getWindowManager(context);
        if (mView == null){
            Log.d(TAG, "create test float window.");
            mView = new TestFloatView(context, tc, user);
            if (mParams == null){
                mParams = new WindowManager.LayoutParams();
                // The overlay type needs the draw-over-other-apps permission. NOT_FOCUSABLE leaves
                // key input with the app below, and NOT_TOUCH_MODAL passes touches outside the
                // window to windows behind it.
                mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                mParams.format = PixelFormat.RGBA_8888;
                mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                mParams.gravity = Gravity.LEFT | Gravity.TOP;
                mParams.width = mView.getViewWidth();
                mParams.height = mView.getViewHeight();
                // With LEFT|TOP gravity, x and y are offsets from the top-left corner. x is the
                // full screen width and y is half the screen height, for example 960 on a
                // 1920-pixel-tall screen.
                mParams.x = mView.getScreenWidth();
                mParams.y = mView.getScreenHeight()/2;
            }
            // The view gets the same params object that addView uses.
            mView.setParams(mParams);
            mView.updateViewUI();
            windowManager.addView(mView, mParams);
            Log.d(TAG, "params:" + mParams.width + "," + mParams.height + "," + mParams.x + "," + mParams.y);
            Log.d(TAG, "Add window");
        }
    }

    public static void removeWindow(Context context){
        if (mView != null){
            WindowManager windowManager = getWindowManager(context);
            windowManager.removeView(mView);
            mView = null;
        }
    }

    public static WindowManager getWindowManager(Context context){
        if (mWindowManager == null){
            // Cached from the first context passed in; later calls ignore their context.
            mWindowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        }
        return mWindowManager;
    }

    public static boolean isEnabled(Context context){
        // Reads the stored flag on every call, with false when it was never set, and refreshes
        // mEnabled.
        mEnabled = context.getSharedPreferences("zb", 0).getBoolean("testFloatEnable", false);
        return mEnabled;
    }

    public static void setEnable(Context context, boolean enabled){
        SharedPreferences sharedPref = context.getSharedPreferences("zb", 0);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("testFloatEnable", enabled);
        // apply writes to disk in the background, while mEnabled takes the new value at once.
        editor.apply();
        mEnabled = enabled;
    }

    public static void setTargetPkg(String name){
        // Ignored when no window is shown.
        if (mView != null){
            mView.setTargetPkg(name);
        }
    }

    public static void setTargetName(String name){
        if (mView != null){
            mView.setTargetName(name);
        }
    }
}
