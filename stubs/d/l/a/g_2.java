// Stand-in for TopRightMenu, under the names the app calls it by (not its code): a popup list of menu items shown
// below an anchor view. Setters: a(int) height, b(int) width, c(boolean) show icons, a(boolean) dim the window while
// shown, b(boolean) animate, a(List) the items, a(c_2) the listener told which item is tapped; a(View, int, int)
// shows it at that offset from the anchor. A tap on an item closes the menu.
package d.l.a;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class g_2 {

    public interface c_2 {
        void onMenuItemClick(int position);
    }

    private final Activity mActivity;
    private final List<a_2> mItems = new ArrayList<>();
    private int mHeight = LinearLayout.LayoutParams.WRAP_CONTENT;
    private int mWidth = LinearLayout.LayoutParams.WRAP_CONTENT;
    private boolean mShowIcon = true;
    private boolean mDimBackground = true;
    private boolean mAnimation = true;
    private c_2 mListener;

    public g_2(Activity activity) {
        mActivity = activity;
    }

    public g_2 a(int height) {
        mHeight = height;
        return this;
    }

    public g_2 b(int width) {
        mWidth = width;
        return this;
    }

    public g_2 c(boolean showIcon) {
        mShowIcon = showIcon;
        return this;
    }

    public g_2 a(boolean dimBackground) {
        mDimBackground = dimBackground;
        return this;
    }

    public g_2 b(boolean needAnimationStyle) {
        mAnimation = needAnimationStyle;
        return this;
    }

    public g_2 a(List<a_2> items) {
        mItems.addAll(items);
        return this;
    }

    public g_2 a(c_2 listener) {
        mListener = listener;
        return this;
    }

    public g_2 a(View anchor, int xoff, int yoff) {
        LinearLayout list = new LinearLayout(mActivity);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.rgb(0x42, 0x42, 0x42));
        final PopupWindow popup = new PopupWindow(list, mWidth, mHeight, true);
        int padding = (int) (12 * mActivity.getResources().getDisplayMetrics().density);
        for (int i = 0; i < mItems.size(); i++) {
            final int position = i;
            TextView item = new TextView(mActivity);
            item.setText(mItems.get(i).text);
            item.setTextColor(Color.WHITE);
            item.setGravity(Gravity.CENTER_VERTICAL);
            item.setPadding(padding, 0, padding, 0);
            item.setCompoundDrawablePadding(padding);
            if (mShowIcon) {
                item.setCompoundDrawablesWithIntrinsicBounds(mItems.get(i).icon, 0, 0, 0);
            }
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                    if (mListener != null) {
                        mListener.onMenuItemClick(position);
                    }
                }
            });
            list.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        }
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        popup.setAnimationStyle(mAnimation ? android.R.style.Animation_Dialog : 0);
        if (mDimBackground) {
            setWindowAlpha(0.7f);
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    setWindowAlpha(1f);
                }
            });
        }
        popup.showAsDropDown(anchor, xoff, yoff);
        return this;
    }

    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams params = mActivity.getWindow().getAttributes();
        params.alpha = alpha;
        mActivity.getWindow().setAttributes(params);
    }
}
