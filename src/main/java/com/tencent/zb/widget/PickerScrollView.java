package com.tencent.zb.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.zb.R;
import com.tencent.zb.models.Pickers;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel picker: the entries scroll vertically and the one in the middle is the chosen one,
 * drawn largest. Releasing a drag reports the middle entry to the listener.
 */
public class PickerScrollView extends View {

    public interface onSelectListener {
        void onSelect(Pickers pickers);
    }

    private List<Pickers> mDataList = new ArrayList<Pickers>();
    private int mSelected;
    /** How far the entries are dragged from their rest position, in pixels. */
    private float mMoveLen;
    private float mLastY;
    private onSelectListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mItemHeight;
    private final float mMaxTextSize;
    private final float mMinTextSize;

    public PickerScrollView(Context context) {
        this(context, null);
    }

    public PickerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().scaledDensity;
        mItemHeight = 40 * density;
        mMaxTextSize = 20 * density;
        mMinTextSize = 14 * density;
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List<Pickers> datas) {
        mDataList = datas;
        mSelected = 0;
        mMoveLen = 0;
        invalidate();
    }

    /**
     * Moves the given entry to the middle without telling the listener.
     */
    public void setSelected(int selected) {
        if (selected >= 0 && selected < mDataList.size()) {
            mSelected = selected;
            mMoveLen = 0;
            invalidate();
        }
    }

    /**
     * Selects the entry showing this text; unknown text keeps the current entry.
     */
    public void setSelected(String content) {
        for (int i = 0; i < mDataList.size(); i++) {
            if (mDataList.get(i).getShowContent().equals(content)) {
                setSelected(i);
                return;
            }
        }
    }

    public void setOnSelectListener(onSelectListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float middle = getHeight() / 2f;
        for (int i = 0; i < mDataList.size(); i++) {
            float y = middle + mMoveLen + (i - mSelected) * mItemHeight;
            // 1 in the middle, falling to 0 at the top and bottom edges
            float scale = Math.max(0f, 1f - Math.abs(y - middle) / middle);
            if (scale == 0f) {
                continue;
            }
            mPaint.setTextSize(mMinTextSize + (mMaxTextSize - mMinTextSize) * scale);
            mPaint.setColor(getResources().getColor(i == mSelected ? R.color.picker_selected_text : R.color.picker_text));
            mPaint.setAlpha((int) (255 * scale));
            float baseline = y - (mPaint.ascent() + mPaint.descent()) / 2f;
            canvas.drawText(mDataList.get(i).getShowContent(), getWidth() / 2f, baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                mMoveLen += event.getY() - mLastY;
                mLastY = event.getY();
                // The entry whose row passes the middle becomes the chosen one.
                while (mMoveLen > mItemHeight / 2 && mSelected > 0) {
                    mSelected--;
                    mMoveLen -= mItemHeight;
                }
                while (mMoveLen < -mItemHeight / 2 && mSelected < mDataList.size() - 1) {
                    mSelected++;
                    mMoveLen += mItemHeight;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mMoveLen = 0;
                invalidate();
                if (mListener != null && mSelected < mDataList.size()) {
                    mListener.onSelect(mDataList.get(mSelected));
                }
                break;
            default:
                break;
        }
        return true;
    }
}
