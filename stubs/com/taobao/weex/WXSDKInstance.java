// Stand-in for the Weex renderer's page instance (the renderer is not rebuilt here). It renders
// nothing: it records the bundle URL and options it was given and reports them to its listener as
// rendered, with an empty view in place of the page.
package com.taobao.weex;

import android.content.Context;
import android.view.View;

import java.util.Map;

public class WXSDKInstance {
    private final Context mContext;
    private IWXRenderListener mListener;
    private String mBundleUrl;
    private Map<String, Object> mOptions;

    public WXSDKInstance(Context context) {
        mContext = context;
    }

    public void registerRenderListener(IWXRenderListener listener) {
        mListener = listener;
    }

    public void renderByUrl(String pageName, String url, Map<String, Object> options, String jsonInitData) {
        mBundleUrl = url;
        mOptions = options;
        if (mListener != null) {
            mListener.onViewCreated(this, new View(mContext));
            mListener.onRenderSuccess(this, 0, 0);
        }
    }

    public void destroy() {
        mListener = null;
    }

    public void onActivityDestroy() {
        destroy();
    }

    public String getBundleUrl() {
        return mBundleUrl;
    }

    public Map<String, Object> getOptions() {
        return mOptions;
    }
}
