package com.tencent.zb.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.tencent.zb.R;

/**
 * Bottom menu with the two share targets. The share buttons go to the caller's listener, which
 * tells them apart by id (R.id.share_qq, R.id.share_qzone); cancel only closes the menu.
 */
public class SharePopupWindow extends PopupWindow {

    public SharePopupWindow(Activity context, OnClickListener itemsOnClick) {
        super(context);
        LinearLayout menu = new LinearLayout(context);
        menu.setOrientation(LinearLayout.VERTICAL);
        addButton(menu, R.id.share_qq, R.string.share_qq, itemsOnClick);
        addButton(menu, R.id.share_qzone, R.string.share_qzone, itemsOnClick);
        addButton(menu, View.NO_ID, R.string.share_cancel, new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        this.setContentView(menu);
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // Focusable with a background, so back and a touch outside close the menu.
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setAnimationStyle(R.style.AnimBottom);
        this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
    }

    private static void addButton(LinearLayout menu, int id, int text, OnClickListener listener) {
        Button button = new Button(menu.getContext());
        button.setId(id);
        button.setText(text);
        button.setOnClickListener(listener);
        menu.addView(button, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
