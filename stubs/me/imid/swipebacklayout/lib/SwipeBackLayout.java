// Stand-in for SwipeBackLayout (not its code): holds an activity's content; a drag that starts within the edge size
// of the left edge moves the content along with the finger, and released past a third of the width it finishes the
// activity, else the content springs back.
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {
    /**
     * The public library also has right, bottom and all-edge flags; this stub has only EDGE_LEFT,
     * and touches check no other bit.
     */
    public static final int EDGE_LEFT = 1;

    private final int mTouchSlop;
    private boolean mEnable = true;
    private int mEdgeSize;
    private int mEdgeFlag = EDGE_LEFT;
    private Activity mActivity;
    private View mContent;
    private float mDownX;
    private float mDownY;
    private boolean mFromEdge;
    private boolean mDragging;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mEdgeSize = (int) (20 * getResources().getDisplayMetrics().density);
    }

    public void setEnableGesture(boolean enable) {
        mEnable = enable;
    }

    public void setEdgeSize(int size) {
        mEdgeSize = size;
    }

    public void setEdgeTrackingEnabled(int edgeFlags) {
        mEdgeFlag = edgeFlags;
    }

    /** Puts this layout between the activity's decor view and its content. */
    public void attachToActivity(Activity activity) {
        mActivity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        mContent = decor.getChildAt(0);
        decor.removeView(mContent);
        addView(mContent);
        decor.addView(this);
    }

    private boolean isDragging(MotionEvent ev) {
        if (!mDragging && mFromEdge) {
            float dx = ev.getX() - mDownX;
            mDragging = dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY);
        }
        return mDragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mDragging = false;
            mFromEdge = mEnable && (mEdgeFlag & EDGE_LEFT) != 0 && mDownX < mEdgeSize;
            return false;
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && isDragging(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return onInterceptTouchEvent(ev) || mFromEdge;
            case MotionEvent.ACTION_MOVE:
                if (isDragging(ev)) {
                    mContent.setTranslationX(Math.max(0, ev.getX() - mDownX));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Unlike the public library, which slides the content off screen before finishing
                // and also finishes on a rightward fling, this stub finishes at once and only past
                // a third of the width.
                if (mDragging && ev.getActionMasked() == MotionEvent.ACTION_UP
                        && mContent.getTranslationX() > getWidth() / 3f) {
                    mActivity.finish();
                    mActivity.overridePendingTransition(0, 0);
                } else {
                    mContent.setTranslationX(0);
                }
                mDragging = false;
                return true;
            default:
                return true;
        }
    }
}
