// Stand-in for the swipe-menu list of the PullToRefresh library fork (not its code): a ListView whose rows, swiped to
// the left, show the menu that the SwipeMenuCreator made for their view type; a tap on a menu button calls the
// OnMenuItemClickListener with the row position, and the row closes again unless the listener returns true.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Wraps any adapter so that each row is a MenuRow: the adapter's view, with a menu that is rebuilt
 * for the row's view type and laid out past its right edge. Touch handling drags the touched row's
 * scrollX between 0 and the menu width. On release the row snaps open if more than half the menu
 * shows, and the previously open row closes when another row is touched.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private final int mTouchSlop;
    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private MenuRow mTouchRow;
    private MenuRow mOpenRow;
    private float mDownX;
    private float mDownY;
    private int mDownScroll;
    private boolean mSwiping;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    private void startTouch(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mSwiping = false;
        View child = getChildAt(pointToPosition((int) mDownX, (int) mDownY) - getFirstVisiblePosition());
        mTouchRow = child instanceof MenuRow ? (MenuRow) child : null;
        mDownScroll = mTouchRow == null ? 0 : mTouchRow.getScrollX();
        if (mOpenRow != null && mOpenRow != mTouchRow) {
            mOpenRow.scrollTo(0, 0);
            mOpenRow = null;
        }
    }

    private boolean isSwiping(MotionEvent ev) {
        if (!mSwiping && mTouchRow != null && mTouchRow.mMenuView.getWidth() > 0) {
            float dx = ev.getX() - mDownX;
            mSwiping = Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY);
            if (mSwiping && getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return mSwiping;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startTouch(ev);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && isSwiping(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (isSwiping(ev)) {
                    int menuWidth = mTouchRow.mMenuView.getWidth();
                    int x = (int) (mDownScroll - (ev.getX() - mDownX));
                    mTouchRow.scrollTo(Math.max(0, Math.min(menuWidth, x)), 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSwiping) {
                    boolean open = mTouchRow.getScrollX() > mTouchRow.mMenuView.getWidth() / 2;
                    // Snaps at once, whereas the library's rows slide open and shut with a
                    // Scroller.
                    mTouchRow.scrollTo(open ? mTouchRow.mMenuView.getWidth() : 0, 0);
                    mOpenRow = open ? mTouchRow : null;
                    mSwiping = false;
                    // the list itself sees a cancel, so the swipe is no item click
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /** A row: the adapter's view, with the menu laid out beyond its right edge. */
    private class MenuRow extends ViewGroup {
        final View mContent;
        final LinearLayout mMenuView;
        int mPosition;

        MenuRow(View content) {
            super(content.getContext());
            mContent = content;
            mMenuView = new LinearLayout(content.getContext());
            addView(content);
            addView(mMenuView);
        }

        void bind(int position, final SwipeMenu menu) {
            mPosition = position;
            scrollTo(0, 0);
            mMenuView.removeAllViews();
            for (int i = 0; i < menu.mItems.size(); i++) {
                SwipeMenuItem item = menu.mItems.get(i);
                // Buttons show only the title. The library's menu items can also carry an icon,
                // and this stub's SwipeMenuItem has no field for one.
                TextView button = new TextView(getContext());
                button.setGravity(Gravity.CENTER);
                button.setText(item.mTitle);
                button.setTextSize(item.mTitleSize);
                button.setTextColor(item.mTitleColor);
                button.setBackground(item.mBackground);
                final int index = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnMenuItemClickListener == null
                                || !mOnMenuItemClickListener.onMenuItemClick(mPosition, menu, index)) {
                            scrollTo(0, 0);
                        }
                    }
                });
                mMenuView.addView(button, new LinearLayout.LayoutParams(item.mWidth, LayoutParams.MATCH_PARENT));
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            LayoutParams lp = mContent.getLayoutParams();
            mContent.measure(widthMeasureSpec, lp != null && lp.height > 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY) : heightMeasureSpec);
            int height = mContent.getMeasuredHeight();
            mMenuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(mContent.getMeasuredWidth(), height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            mContent.layout(0, 0, r - l, b - t);
            mMenuView.layout(r - l, 0, r - l + mMenuView.getMeasuredWidth(), b - t);
        }
    }

    /** Hands the rows of the given adapter out wrapped in MenuRows. */
    private class MenuAdapter extends BaseAdapter {
        private final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row = (MenuRow) convertView;
            View content = mAdapter.getView(position, row == null ? null : row.mContent, parent);
            if (row == null || row.mContent != content) {
                if (content.getParent() instanceof ViewGroup) {
                    ((ViewGroup) content.getParent()).removeView(content);
                }
                row = new MenuRow(content);
            }
            SwipeMenu menu = new SwipeMenu(mAdapter.getItemViewType(position));
            if (mMenuCreator != null) {
                mMenuCreator.create(menu);
            }
            row.bind(position, menu);
            if (row == mOpenRow) {
                mOpenRow = null;
            }
            return row;
        }
    }
}
