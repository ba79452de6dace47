package com.tencent.zb.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * A grid for a scrolling page: it takes the height of all its rows and does not scroll itself,
 * so the page scrolls it along.
 */
public class FullyGridLayoutManager extends GridLayoutManager {

    public FullyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
