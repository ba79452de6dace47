package com.tencent.zb.search;

/**
 * Told the text of a search the user submits in SearchView.
 */
public interface ICallBack {
    void SearchAciton(String string);
}
