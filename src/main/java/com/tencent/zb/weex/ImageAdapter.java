package com.tencent.zb.weex;

import com.taobao.weex.adapter.IWXImgLoaderAdapter;

/**
 * The image adapter given to Weex at start (TestApplication).
 */
public class ImageAdapter implements IWXImgLoaderAdapter {
}
