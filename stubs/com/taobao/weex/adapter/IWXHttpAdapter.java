// Stand-in for the Weex renderer's HTTP adapter type (the renderer is not rebuilt here).
package com.taobao.weex.adapter;

public interface IWXHttpAdapter {
}
