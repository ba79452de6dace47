/*
 * Builder stores texts, an optional content view and the button listeners; every field starts
 * null, and a null field leaves its view out. create makes a new AlertDialog and build lays out a
 * vertical LinearLayout on it in code: an optional bold title, then either the content view or a
 * message, then a trailing-aligned button bar. The negative button is added before the positive
 * one, and only the negative button is stored on the dialog, where setNegativeEnable can reach it
 * later. build is package-private, so a subclass in this package can pass its own dialog instance
 * and get that same instance back.
 */
package com.tencent.zb.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The app's message dialog: a title, a message or a custom view, and up to two buttons. It is
 * built only through Builder.
 */
public class AlertDialog extends Dialog {
    /**
     * Set by Builder.build only when a negative text was given and null otherwise, which is why
     * setNegativeEnable checks it before use.
     */
    private Button mNegativeButton;

    public AlertDialog(Context context) {
        super(context);
        // Has to run before build calls setContentView, because the platform rejects window
        // features requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * With the cancel button off, back does not close the dialog either, so only the positive
     * button leads out.
     */
    public void setNegativeEnable(boolean enable) {
        if (mNegativeButton != null) {
            mNegativeButton.setEnabled(enable);
        }
        // Runs even when there is no negative button, so the call still decides whether back and
        // outside taps close the dialog.
        setCancelable(enable);
    }

    /**
     * Setters return the builder for chaining; a later call to the same setter replaces the
     * earlier value.
     */
    public static class Builder {
        private final Context mContext;
        private String mTitle;
        private String mMessage;
        private View mContentView;
        private String mPositiveText;
        private String mNegativeText;
        private DialogInterface.OnClickListener mPositiveListener;
        private DialogInterface.OnClickListener mNegativeListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setTitle(int title) {
            // The int overloads resolve a string resource id through the context at call time, so
            // a bad id throws here and not in build.
            return setTitle(mContext.getString(title));
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public Builder setMessage(int message) {
            return setMessage(mContext.getString(message));
        }

        /**
         * The view takes the place of the message.
         */
        public Builder setContentView(View view) {
            mContentView = view;
            return this;
        }

        /**
         * A null listener makes the button just close the dialog; a listener closes it itself.
         */
        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            mPositiveText = text;
            mPositiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
            return setPositiveButton(mContext.getString(text), listener);
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            mNegativeText = text;
            mNegativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
            return setNegativeButton(mContext.getString(text), listener);
        }

        public AlertDialog create() {
            return build(new AlertDialog(mContext));
        }

        /**
         * Lays the title, the body and the buttons out on the given dialog.
         */
        AlertDialog build(AlertDialog dialog) {
            // 16 dp in pixels, truncated: at density 1.5 pad is 24, so the sides and top get 24 px
            // and the bottom 12 px.
            int pad = (int) (16 * mContext.getResources().getDisplayMetrics().density);
            LinearLayout root = new LinearLayout(mContext);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setPadding(pad, pad, pad, pad / 2);
            if (mTitle != null) {
                TextView title = new TextView(mContext);
                title.setText(mTitle);
                title.setTextSize(18);
                title.setTypeface(Typeface.DEFAULT_BOLD);
                title.setPadding(0, 0, 0, pad / 2);
                root.addView(title);
            }
            if (mContentView != null) {
                // A view can have only one parent, and addView throws if it is still attached, for
                // example when the same builder builds a second dialog with the same view.
                if (mContentView.getParent() != null) {
                    ((ViewGroup) mContentView.getParent()).removeView(mContentView);
                }
                root.addView(mContentView);
            } else if (mMessage != null) {
                TextView message = new TextView(mContext);
                message.setText(mMessage);
                message.setTextSize(15);
                root.addView(message);
            }
            LinearLayout buttons = new LinearLayout(mContext);
            // Gravity.END pushes the buttons to the trailing edge; because the negative one is
            // added first, it sits before the positive one in left-to-right layouts.
            buttons.setGravity(Gravity.END);
            if (mNegativeText != null) {
                dialog.mNegativeButton = addButton(buttons, dialog, mNegativeText, mNegativeListener,
                        DialogInterface.BUTTON_NEGATIVE);
            }
            if (mPositiveText != null) {
                addButton(buttons, dialog, mPositiveText, mPositiveListener, DialogInterface.BUTTON_POSITIVE);
            }
            root.addView(buttons);
            // Replaces whatever content the dialog had, so calling build again on the same dialog
            // lays it out anew.
            dialog.setContentView(root);
            return dialog;
        }

        /**
         * The click passes the dialog and which (BUTTON_NEGATIVE or BUTTON_POSITIVE) to the
         * listener, so one listener can serve both buttons; a listener that does not dismiss the
         * dialog leaves it open.
         */
        private Button addButton(LinearLayout bar, final AlertDialog dialog, String text,
                final DialogInterface.OnClickListener listener, final int which) {
            Button button = new Button(mContext);
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            bar.addView(button);
            return button;
        }
    }
}
