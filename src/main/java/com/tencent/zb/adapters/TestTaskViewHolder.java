/*
 * Holds the views of one testcase_item row. TestTaskAdapter.getView fills it at inflation, tags
 * the row with it and reads it back when the row is reused.
 */
package com.tencent.zb.adapters;

import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.zb.widget.TextViewFixTouchConsume;

final class TestTaskViewHolder {
    final TestTaskAdapter adapter;
    //利用ViewHolder替换findViewById, 用来提高效率
    public TextView number;
    public TextView title;
    public TextViewFixTouchConsume desc;
    public ImageView result;
    public TextView integral;

    TestTaskViewHolder(final TestTaskAdapter adapter) {
        this.adapter = adapter;
    }
}
