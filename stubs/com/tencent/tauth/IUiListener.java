// Stand-in for the QQ Connect SDK's IUiListener (the maker's SDK is not available): the callback of login, user info and share.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
