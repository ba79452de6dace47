// Stand-in for the Weex renderer's InitConfig with its Builder (called here under obfuscated names; the renderer
// is not rebuilt): holds the app's adapters.
package d.j.a;

import com.taobao.weex.adapter.IWXHttpAdapter;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;

public class e_2 {
    public final IWXImgLoaderAdapter imgAdapter;
    public final IWXHttpAdapter httpAdapter;

    e_2(IWXImgLoaderAdapter imgAdapter, IWXHttpAdapter httpAdapter) {
        this.imgAdapter = imgAdapter;
        this.httpAdapter = httpAdapter;
    }

    public static class b_2 {
        private IWXImgLoaderAdapter mImgAdapter;
        private IWXHttpAdapter mHttpAdapter;

        public b_2 a(IWXImgLoaderAdapter adapter) {
            mImgAdapter = adapter;
            return this;
        }

        public b_2 a(IWXHttpAdapter adapter) {
            mHttpAdapter = adapter;
            return this;
        }

        public e_2 a() {
            return new e_2(mImgAdapter, mHttpAdapter);
        }
    }
}
