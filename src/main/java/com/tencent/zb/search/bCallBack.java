package com.tencent.zb.search;

/**
 * Told when the user taps the back button of SearchView.
 */
public interface bCallBack {
    void BackAciton();
}
