// Stand-in for the Weex renderer's InitConfig with its Builder (the renderer is not rebuilt): holds the app's
// adapters.
package com.taobao.weex;

import com.taobao.weex.adapter.IWXHttpAdapter;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;

/**
 * Carries only the image and HTTP adapters, where Weex's InitConfig also takes storage,
 * user-tracking and other adapters.
 */
public class InitConfig {
    public final IWXImgLoaderAdapter imgAdapter;
    public final IWXHttpAdapter httpAdapter;

    InitConfig(IWXImgLoaderAdapter imgAdapter, IWXHttpAdapter httpAdapter) {
        this.imgAdapter = imgAdapter;
        this.httpAdapter = httpAdapter;
    }

    public static class Builder {
        private IWXImgLoaderAdapter mImgAdapter;
        private IWXHttpAdapter mHttpAdapter;

        public Builder setImgAdapter(IWXImgLoaderAdapter adapter) {
            mImgAdapter = adapter;
            return this;
        }

        public Builder setHttpAdapter(IWXHttpAdapter adapter) {
            mHttpAdapter = adapter;
            return this;
        }

        public InitConfig build() {
            return new InitConfig(mImgAdapter, mHttpAdapter);
        }
    }
}
