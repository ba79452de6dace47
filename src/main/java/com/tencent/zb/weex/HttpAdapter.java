package com.tencent.zb.weex;

import com.taobao.weex.adapter.IWXHttpAdapter;

/**
 * The HTTP adapter given to Weex at start (TestApplication).
 */
public class HttpAdapter implements IWXHttpAdapter {
}
