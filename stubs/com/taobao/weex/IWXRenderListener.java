// Stand-in for the Weex renderer's render listener (the renderer is not rebuilt here): what a page
// is told when its bundle has been rendered or has failed.
package com.taobao.weex;

import android.view.View;

public interface IWXRenderListener {
    void onViewCreated(WXSDKInstance instance, View view);

    void onRenderSuccess(WXSDKInstance instance, int width, int height);

    void onException(WXSDKInstance instance, String errCode, String msg);
}
