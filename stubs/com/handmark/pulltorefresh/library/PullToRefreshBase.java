// Stand-in for the PullToRefresh library fork (Android-PullToRefresh with a swipe-menu list; not its code): a vertical
// layout holding its refreshable view between a header and a footer label. Dragging down at the top, or up at the bottom,
// past a threshold starts a refresh from that end: the label shows and the refresh listener is called; onRefreshComplete
// hides it again. setRefreshing shows the header without calling the listener, as the callers then load by themselves.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        BOTH, PULL_DOWN_TO_REFRESH
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T mRefreshableView;
    private final TextView mHeader;
    private final TextView mFooter;
    private final int mTouchSlop;
    private final float mThreshold;
    private Mode mMode = Mode.BOTH;
    private OnRefreshListener<T> mOnRefreshListener;
    private OnRefreshListener2<T> mOnRefreshListener2;
    // 1 while refreshing from the header, -1 from the footer, 0 when idle
    private volatile int mRefreshingFrom;
    // the end being pulled during a drag, as above
    private int mPull;
    private float mDownY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mThreshold = 60 * getResources().getDisplayMetrics().density;
        mHeader = createLabel(context);
        mFooter = createLabel(context);
        mRefreshableView = createRefreshableView(context, attrs);
        mRefreshableView.setId(View.NO_ID);
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Builds the wrapped view from the XML attributes of this one. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    private static TextView createLabel(Context context) {
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        label.setPadding(padding, padding, padding, padding);
        label.setVisibility(GONE);
        return label;
    }

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
        mOnRefreshListener2 = null;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
        mOnRefreshListener = null;
    }

    public boolean isRefreshing() {
        return mRefreshingFrom != 0;
    }

    public boolean isHeaderShown() {
        return mRefreshingFrom > 0;
    }

    public boolean isFooterShown() {
        return mRefreshingFrom < 0;
    }

    public void setRefreshing() {
        setRefreshing(true);
    }

    /** Shows the header as refreshing; a refresh already running keeps its end. */
    public void setRefreshing(boolean doScroll) {
        if (!isRefreshing()) {
            showRefreshing(1);
        }
    }

    public void onRefreshComplete() {
        mRefreshingFrom = 0;
        mHeader.setVisibility(GONE);
        mFooter.setVisibility(GONE);
    }

    private void showRefreshing(int from) {
        mRefreshingFrom = from;
        TextView label = from > 0 ? mHeader : mFooter;
        label.setText(from > 0 ? "正在刷新..." : "正在加载...");
        label.setVisibility(VISIBLE);
    }

    private void startRefresh(int from) {
        showRefreshing(from);
        if (mOnRefreshListener2 != null) {
            if (from > 0) {
                mOnRefreshListener2.onPullDownToRefresh(this);
            } else {
                mOnRefreshListener2.onPullUpToRefresh(this);
            }
        } else if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        }
    }

    /** Decides from a move whether the drag pulls an end of the view that can't scroll further. */
    private boolean isPulling(MotionEvent ev) {
        if (mPull == 0 && !isRefreshing()) {
            float dy = ev.getY() - mDownY;
            if (dy > mTouchSlop && !mRefreshableView.canScrollVertically(-1)) {
                mPull = 1;
            } else if (dy < -mTouchSlop && mMode == Mode.BOTH && !mRefreshableView.canScrollVertically(1)) {
                mPull = -1;
            }
        }
        return mPull != 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mPull = 0;
            return false;
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && isPulling(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPull = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (isPulling(ev)) {
                    TextView label = mPull > 0 ? mHeader : mFooter;
                    label.setText(Math.abs(ev.getY() - mDownY) > mThreshold ? "松开刷新" : mPull > 0 ? "下拉刷新" : "上拉加载");
                    label.setVisibility(VISIBLE);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPull != 0) {
                    int pull = mPull;
                    mPull = 0;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(ev.getY() - mDownY) > mThreshold) {
                        startRefresh(pull);
                    } else {
                        onRefreshComplete();
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
