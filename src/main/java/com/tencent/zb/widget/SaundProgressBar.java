/*
 * The superclass first draws the bar; then, when an indicator is set, the canvas is moved so the
 * indicator is centred on the progress point and vertically centred, kept inside the view, and the
 * percentage is drawn in the indicator's middle. Without an indicator the view draws like a plain
 * horizontal bar.
 */
package com.tencent.zb.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.tencent.zb.R;

/**
 * A horizontal progress bar with an indicator that rides on the bar at the current progress and
 * shows the percentage. The caller sets the indicator's bounds.
 */
public class SaundProgressBar extends ProgressBar {
    private Drawable mIndicator;
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SaundProgressBar(Context context) {
        this(context, null);
    }

    public SaundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public SaundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(10 * context.getResources().getDisplayMetrics().scaledDensity);
        mTextPaint.setColor(context.getResources().getColor(R.color.progress_indicator_text));
    }

    public void setProgressIndicator(Drawable indicator) {
        // The drawable's bounds are used as given; with empty bounds nothing visible is drawn.
        mIndicator = indicator;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mIndicator == null) {
            return;
        }
        Rect bounds = mIndicator.getBounds();
        // Taking at least 1 keeps the divisions below from dividing by zero when max is 0.
        int max = Math.max(getMax(), 1);
        int track = getWidth() - getPaddingLeft() - getPaddingRight();
        // With width 200, padding 10 on each side and progress 50 of 100, the track is 180 and the
        // point is at 100; a 40 px indicator then starts at x 80.
        float x = getPaddingLeft() + track * getProgress() / (float) max - bounds.width() / 2f;
        // At 0% and 100% the centred indicator would stick out by half its width, so it is held
        // inside 0 and width minus its width.
        x = Math.max(0, Math.min(x, getWidth() - bounds.width()));
        canvas.save();
        canvas.translate(x, (getHeight() - bounds.height()) / 2f);
        mIndicator.draw(canvas);
        float baseline = bounds.height() / 2f - (mTextPaint.ascent() + mTextPaint.descent()) / 2f;
        // Integer division truncates: progress 2 of 3 shows 66%.
        canvas.drawText(getProgress() * 100 / max + "%", bounds.width() / 2f, baseline, mTextPaint);
        canvas.restore();
    }
}
