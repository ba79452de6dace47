/*
 * onMeasure measures each child against the full width and then runs arrange without placing
 * anything to get the size; onLayout runs the same arrange walk with the final width and places
 * the children. Since both passes use one walk, the measured height matches the rows that are laid
 * out, provided the width is the same. The layout-params overrides give every child
 * MarginLayoutParams, which arrange casts to.
 */
package com.tencent.zb.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children (tags) out in rows, left to right in child order, starting a new row when
 * the next one does not fit. Children may have margins.
 */
public class FlowLayout extends ViewGroup {

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // With no width limit every child fits, so all children end up in one row.
            width = Integer.MAX_VALUE;
        }
        for (int i = 0; i < getChildCount(); i++) {
            // Zero used width and height: each child may take the whole width, and the rows are
            // decided later by arrange.
            measureChildWithMargins(getChildAt(i), widthMeasureSpec, 0, heightMeasureSpec, 0);
        }
        int[] size = arrange(width, false);
        // resolveSize keeps the arranged size under AT_MOST unless it is larger than the limit,
        // and uses the spec size under EXACTLY.
        setMeasuredDimension(resolveSize(size[0], widthMeasureSpec), resolveSize(size[1], heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed relative to this view, so only the width r - l matters, not the
        // position.
        arrange(r - l, true);
    }

    /**
     * Walks the rows for the given width, placing the children when layout is true. Returns the
     * width and height used, padding included.
     */
    private int[] arrange(int width, boolean layout) {
        int right = width - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        int usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // A child that starts a row is placed even when it is wider than the row, so no empty
            // row is made. With width 200, no padding and children 80 wide, the third starts at x
            // 160, 160 + 80 > 200, so it wraps to y = rowHeight.
            if (x > getPaddingLeft() && x + childWidth > right) {
                x = getPaddingLeft();
                y += rowHeight;
                rowHeight = 0;
            }
            if (layout) {
                int left = x + lp.leftMargin;
                int top = y + lp.topMargin;
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            }
            x += childWidth;
            rowHeight = Math.max(rowHeight, childHeight);
            // x here is the right edge of the child plus its margins, so usedWidth includes the
            // left padding.
            usedWidth = Math.max(usedWidth, x);
        }
        // With no visible children this returns just the padding, for example 16 by 16 for padding
        // of 8 on each side.
        return new int[] {usedWidth + getPaddingRight(), y + rowHeight + getPaddingBottom()};
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // A false result makes ViewGroup convert the params through
        // generateLayoutParams(LayoutParams), so the cast in arrange holds.
        return p instanceof MarginLayoutParams;
    }
}
