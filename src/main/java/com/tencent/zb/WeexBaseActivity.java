/*
 * Builds a vertical layout in code: a back button and the title text above mContainer. loadLocal
 * starts a new Weex instance that renders an asset bundle and registers this activity as its
 * render listener. Through those callbacks the rendered view is placed in mContainer, and the
 * progress dialog is closed on success or on failure. onDestroy tells the live instance that the
 * activity is gone. loadLocal must run after onCreate, because the callbacks use mContainer.
 */
package com.tencent.zb;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.WXSDKInstance;
import com.tencent.zb.utils.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the screens drawn by a Weex bundle: a title bar over the rendered page. A subclass sets
 * the title in mTitleContent, its bundle name in mBundleJs and its options in mOptions, then calls
 * loadLocal().
 */
public class WeexBaseActivity extends BaseActivity implements IWXRenderListener {
    private static final String TAG = "WeexBaseActivity";

    public TextView mTitleContent;
    public Map<String, Object> mOptions = new HashMap<String, Object>();
    public String mBundleJs;
    public WXSDKInstance mWXSDKInstance;
    public FrameLayout mContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout titleBar = new LinearLayout(this);
        Button back = new Button(this);
        back.setText(R.string.title_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.addView(back);
        mTitleContent = new TextView(this);
        mTitleContent.setTextSize(18);
        mTitleContent.setTypeface(Typeface.DEFAULT_BOLD);
        titleBar.addView(mTitleContent);
        root.addView(titleBar);
        mContainer = new FrameLayout(this);
        // A height of 0 with weight 1 gives the container all the height left under the title bar.
        root.addView(mContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    /**
     * Renders the bundle named by mBundleJs from the app's assets with mOptions.
     */
    public void loadLocal() {
        Log.d(TAG, "load bundle " + mBundleJs + " with options " + mOptions);
        // The dialog stays up until onRenderSuccess or onException closes it.
        showProgress();
        // A second loadLocal destroys the earlier instance, so only one instance renders into the
        // container.
        if (mWXSDKInstance != null) {
            mWXSDKInstance.destroy();
        }
        mWXSDKInstance = new WXSDKInstance(this);
        mWXSDKInstance.registerRenderListener(this);
        mWXSDKInstance.renderByUrl(mBundleJs, "file://assets/" + mBundleJs, mOptions, null);
    }

    @Override
    public void onDestroy() {
        if (mWXSDKInstance != null) {
            // The field is cleared after notifying, so a later loadLocal does not destroy the same
            // instance again.
            mWXSDKInstance.onActivityDestroy();
            mWXSDKInstance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        // Earlier content, such as a previous render, is removed first so that only the newest
        // view shows.
        mContainer.removeAllViews();
        mContainer.addView(view);
    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
        Log.d(TAG, "rendered " + instance.getBundleUrl() + " with options " + instance.getOptions());
        closeProgress();
    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
        Log.e(TAG, "render " + instance.getBundleUrl() + " failed: " + errCode + ", " + msg);
        // The dialog is closed on failure as well, and the SDK's message is shown to the user.
        closeProgress();
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
