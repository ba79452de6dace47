// Stand-in for the swipe-menu list of the PullToRefresh library fork (not its code): the items behind one row, made
// for the row's view type.
package com.handmark.pulltorefresh.library;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {
    private final int mViewType;
    final List<SwipeMenuItem> mItems = new ArrayList<>();

    SwipeMenu(int viewType) {
        mViewType = viewType;
    }

    public int getViewType() {
        return mViewType;
    }

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }
}
