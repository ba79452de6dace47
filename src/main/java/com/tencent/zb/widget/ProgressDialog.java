/*
 * Builds its whole layout in the constructor: a spinner and then a text view in a row, with the
 * text set from a string resource. setMessage changes only that text, so it works both before the
 * dialog is shown and while it is showing.
 */
package com.tencent.zb.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.zb.R;

/**
 * The loading dialog: a spinner and a short message. Callers create it once through Builder and
 * show and close the same instance.
 */
public class ProgressDialog extends Dialog {
    private final TextView mMessage;

    public ProgressDialog(Context context) {
        super(context);
        // Needs to come before setContentView below, which the platform requires for window
        // features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16 dp in pixels, used for the outer padding and for the gap between spinner and text.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.addView(new ProgressBar(context));
        mMessage = new TextView(context);
        mMessage.setPadding(pad, 0, 0, 0);
        mMessage.setText(R.string.progress_wait);
        root.addView(mMessage);
        setContentView(root);
    }

    public void setMessage(String message) {
        mMessage.setText(message);
    }

    public static class Builder {
        private final Context mContext;

        public Builder(Context context) {
            mContext = context;
        }

        public ProgressDialog create() {
            return new ProgressDialog(mContext);
        }
    }
}
