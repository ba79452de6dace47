/*
 * Holds the views of one discase_detail row. TestDisDetailAdapter.getView fills these fields at
 * inflation, stores the holder as the row's tag and reads it back when the row is recycled.
 */
package com.tencent.zb.adapters;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

final class TestDisDetailViewHolder {
    final TestDisDetailAdapter adapter;
    //利用ViewHolder替换findViewById, 用来提高效率
    public TextView num;
    public TextView title;
    public TextView notice;
    public TextView step;
    public TextView result;
    public TextView noticeTitle;
    public View noticeBorderAbove;
    public LinearLayout caseStatics;
    public TextView passUinCnt;
    public TextView notProcessNum;

    TestDisDetailViewHolder(final TestDisDetailAdapter adapter) {
        this.adapter = adapter;
    }
}
