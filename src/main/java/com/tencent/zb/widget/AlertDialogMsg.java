/*
 * Wraps an AlertDialog.Builder and passes the title and buttons straight to it, while the message
 * and image URL are kept here until create. create builds a vertical body with a ScrollView
 * holding the message and, for a non-empty URL, an ImageView below it, then makes that body the
 * inner builder's content view, so the inner builder never shows a plain message. build then runs
 * on a new AlertDialogMsg, which is why the cast of its result holds.
 */
package com.tencent.zb.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * An AlertDialog for long texts such as the user agreement: the message scrolls, and an image
 * from a URL may follow it.
 */
public class AlertDialogMsg extends AlertDialog {

    public AlertDialogMsg(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context mContext;
        /**
         * Reused by every create call; each call gives it a new body, which replaces the previous
         * content view.
         */
        private final AlertDialog.Builder mBuilder;
        private String mMessage;
        private String mDetailImage;

        public Builder(Context context) {
            mContext = context;
            mBuilder = new AlertDialog.Builder(context);
        }

        public Builder setTitle(String title) {
            mBuilder.setTitle(title);
            return this;
        }

        public Builder setTitle(int title) {
            mBuilder.setTitle(title);
            return this;
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        /**
         * An empty URL shows no image.
         */
        public Builder setDetailImage(String url) {
            mDetailImage = url;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            mBuilder.setPositiveButton(text, listener);
            return this;
        }

        public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
            mBuilder.setPositiveButton(text, listener);
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            mBuilder.setNegativeButton(text, listener);
            return this;
        }

        public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
            mBuilder.setNegativeButton(text, listener);
            return this;
        }

        public AlertDialogMsg create() {
            // With no params the ScrollView is added with the LinearLayout's default wrap-content
            // sizing.
            return create(null);
        }

        /**
         * The params, when given, size the scrolling message area.
         */
        public AlertDialogMsg create(FrameLayout.LayoutParams params) {
            LinearLayout body = new LinearLayout(mContext);
            body.setOrientation(LinearLayout.VERTICAL);
            ScrollView scroll = new ScrollView(mContext);
            TextView message = new TextView(mContext);
            // A null message leaves the text empty rather than failing.
            message.setText(mMessage);
            message.setTextSize(15);
            scroll.addView(message);
            if (params != null) {
                // FrameLayout.LayoutParams is a MarginLayoutParams, so this copy carries over its
                // width, height and margins.
                body.addView(scroll, new LinearLayout.LayoutParams(params));
            } else {
                body.addView(scroll);
            }
            if (mDetailImage != null && !"".equals(mDetailImage)) {
                ImageView image = new ImageView(mContext);
                image.setAdjustViewBounds(true);
                body.addView(image);
                // Loads asynchronously into the view; ImageLoader must already have been
                // initialised with a configuration, or this call throws.
                ImageLoader.getInstance().displayImage(mDetailImage, image);
            }
            mBuilder.setContentView(body);
            // build is reachable because this class is in the same package, and it returns the
            // very dialog it was given.
            return (AlertDialogMsg) mBuilder.build(new AlertDialogMsg(mContext));
        }
    }
}
