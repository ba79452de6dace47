/*
 * Builds a bottom popup with a save button and a cancel button from the alert_dialog layout. Save
 * is wired to the caller's listener and cancel dismisses. A touch that ends above the pop_layout
 * block also dismisses, so tapping outside the panel closes it.
 */
package com.tencent.zb.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.tencent.zb.R;

public class PicDownloadPopupWindow extends PopupWindow {

	private Button btn_pic_save, btn_cancel;
	View mMenuView;

	public PicDownloadPopupWindow(Activity context,
			OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the width and height set on the window below decide its
		// size.
		mMenuView = inflater.inflate(R.layout.alert_dialog, null);
		btn_pic_save = (Button) mMenuView
				.findViewById(R.id.btn_pic_save);
		btn_cancel = (Button) mMenuView.findViewById(R.id.btn_pic_cancel);
		// 取消按钮
		btn_cancel.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// 销毁弹出框
				dismiss();
			}
		});
		// 设置按钮监听
		btn_pic_save.setOnClickListener(itemsOnClick);
		// 设置PicDownloadPopupWindow的View
		this.setContentView(mMenuView);
		// 设置PicDownloadPopupWindow弹出窗体的宽
		this.setWidth(LayoutParams.FILL_PARENT);
		// 设置PicDownloadPopupWindow弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置PicDownloadPopupWindow弹出窗体可点击
		this.setFocusable(true);
		// 设置PicDownloadPopupWindow弹出窗体动画效果

		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置PicDownloadPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// getTop is the panel's top edge relative to mMenuView, the same frame as
				// event.getY, so y < height means the touch lies above the panel.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true consumes every touch on the root view, not only the ones that
				// dismiss.
				return true;
			}
		});

	}
}
