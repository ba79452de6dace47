/*
 * onTouchEvent clears mLinkHit, lets TextView hand the event to its movement method, and returns
 * the flag. LocalLinkMovementMethod sets the flag only when a DOWN or UP lands on a ClickableSpan,
 * so any other touch is reported as not handled and goes on to the parent. One shared instance of
 * the movement method serves all text views.
 */
package com.tencent.zb.widget;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A TextView with links that keeps only the touches that hit a link, so a tap elsewhere still
 * reaches the list row that holds it. Use it with LocalLinkMovementMethod.
 */
public class TextViewFixTouchConsume extends TextView {
    /**
     * Package-private so the movement method can set it; reset at the start of every event.
     */
    boolean mLinkHit;

    public TextViewFixTouchConsume(Context context) {
        super(context);
    }

    public TextViewFixTouchConsume(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewFixTouchConsume(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mLinkHit = false;
        super.onTouchEvent(event);
        // Returning false on DOWN means this view gets no more events from that gesture, so an UP
        // reaches the link code only when the DOWN already hit a link.
        return mLinkHit;
    }

    public static class LocalLinkMovementMethod extends LinkMovementMethod {
        private static LocalLinkMovementMethod sInstance;

        public static LocalLinkMovementMethod getInstance() {
            // Created on first use; every later call returns that same instance.
            if (sInstance == null) {
                sInstance = new LocalLinkMovementMethod();
            }
            return sInstance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
                // Moves and cancels go to Touch for scrolling, but mLinkHit stays false, so the
                // view still returns false.
                return Touch.onTouchEvent(widget, buffer, event);
            }
            // Turns the touch point into text-layout coordinates by removing the padding and
            // adding the scroll offset.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
            // A zero-length range returns the spans that cover this character offset.
            ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);
            if (links.length == 0) {
                Selection.removeSelection(buffer);
                Touch.onTouchEvent(widget, buffer, event);
                return false;
            }
            if (action == MotionEvent.ACTION_UP) {
                // When several spans overlap, only the first one returned is clicked.
                links[0].onClick(widget);
            } else {
                // On DOWN the link is only selected, so it shows as pressed until the UP.
                Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
            }
            if (widget instanceof TextViewFixTouchConsume) {
                ((TextViewFixTouchConsume) widget).mLinkHit = true;
            }
            return true;
        }
    }
}
