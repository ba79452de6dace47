// Stand-in for android-viewbadger's BadgeView (not its code): a small red label with white text laid over a corner
// of its target view. The target is wrapped in a FrameLayout, in its place and with its layout params, that holds the
// target and the badge; a later badge on the same target replaces the earlier one. The badge starts hidden; show()
// and hide() toggle it.
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {
    public static final int POSITION_TOP_RIGHT = 2;

    public BadgeView(Context context, View target) {
        super(context);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        int padding = (int) (4 * getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.RED);
        background.setCornerRadius(8 * getResources().getDisplayMetrics().density);
        setBackground(background);
        setVisibility(GONE);
        ViewGroup parent = (ViewGroup) target.getParent();
        FrameLayout container;
        if (parent instanceof Container) {
            // a new badge on the same target takes the place of the old one
            container = (Container) parent;
            container.removeViews(1, container.getChildCount() - 1);
        } else {
            container = new Container(context);
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams params = target.getLayoutParams();
            parent.removeView(target);
            parent.addView(container, index, params);
            container.addView(target);
        }
        container.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
    }

    public void setBadgePosition(int position) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        if (position == POSITION_TOP_RIGHT) {
            params.gravity = Gravity.TOP | Gravity.RIGHT;
        }
        setLayoutParams(params);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    /** The frame a badge puts around its target. */
    private static class Container extends FrameLayout {
        Container(Context context) {
            super(context);
        }
    }
}
