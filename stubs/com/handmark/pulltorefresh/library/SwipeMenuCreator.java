// Stand-in for the swipe-menu list of the PullToRefresh library fork (not its code): fills the menu of a row.
package com.handmark.pulltorefresh.library;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
