package com.tencent.zb;

import android.app.Activity;
import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.tencent.zb.utils.Log;

/**
 * Listener of QQ login and share calls. A share only logs its result; an error is also shown.
 */
public class BaseUiListener implements IUiListener {
    public static final String TAG = "BaseUiListener";

    public Activity mActivity;

    public BaseUiListener(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onComplete(Object response) {
        Log.d(TAG, "complete: " + response);
    }

    @Override
    public void onError(UiError e) {
        Log.e(TAG, "error: " + e.toString());
        if (mActivity != null) {
            Toast.makeText(mActivity, "QQ操作失败: " + e.errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCancel() {
        Log.d(TAG, "cancel");
    }
}
