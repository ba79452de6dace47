// Stand-in for the XG push SDK's XGIOperateCallback (the maker's SDK is not available): the outcome of a registration.
package com.tencent.android.tpush;

public interface XGIOperateCallback {
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
