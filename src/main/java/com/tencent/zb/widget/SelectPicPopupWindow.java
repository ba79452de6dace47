/*
 * Shows a full-width popup with take-photo, pick-photo and cancel buttons, built from an inflated
 * layout. The caller's single click listener is attached to both photo buttons, so the caller must
 * tell them apart by the clicked view's id. Cancel, and any release above the inner pop_layout
 * panel, dismiss the window.
 */
package com.tencent.zb.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.tencent.zb.R;

public class SelectPicPopupWindow extends PopupWindow
{
    private Button btn_take_photo, btn_pick_photo, btn_cancel;  
    View mMenuView;  

    public SelectPicPopupWindow(Activity context, View.OnClickListener onClickListener)
    {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context  
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        // Inflating with a null parent drops the root's XML layout attributes, which is why width
        // and height are set on the PopupWindow below.
        mMenuView = inflater.inflate(R.layout.popwindow_select_pic, null);  
        btn_take_photo = (Button) mMenuView.findViewById(R.id.btn_take_photo);  
        btn_pick_photo = (Button) mMenuView.findViewById(R.id.btn_pick_photo);  
        btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);  
        //取消按钮
        btn_cancel.setOnClickListener(new View.OnClickListener() {  
  
            public void onClick(View v) {  
                //销毁弹出框
                dismiss();  
            }  
        });  
        //设置按钮监听, 监听传进来的
        btn_pick_photo.setOnClickListener(onClickListener);  
        // The take-photo and pick-photo buttons share one listener and do not dismiss the popup
        // themselves, so the caller's listener decides whether to close it.
        btn_take_photo.setOnClickListener(onClickListener);  
        //设置PopupWindow的View
        this.setContentView(mMenuView);  
        //设置PopupWindow弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);  
        //设置PopupWindow弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);  
        //设置PopupWindow弹出窗体可点击
        this.setFocusable(true);  
        this.setAnimationStyle(R.style.PopupAnimation);  
        //实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);  
        //设置SelectPicPopupWindow弹出窗体的背景
        this.setBackgroundDrawable(dw);  
  
        //mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {  
  
            public boolean onTouch(View v, MotionEvent event) {  
                //是除了popup选择框之外的区域则相当于点击了取消
                //判断是否点击popup之外
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                //判断点击是否不在popup窗口内
                if (event.getAction() == MotionEvent.ACTION_UP) {  
                    //如果不在弹窗范围内则关闭弹窗
                    if (y < height) {  
                        dismiss();  
                    }  
                }                 
                // Returning true claims the gesture on ACTION_DOWN, which is what lets the later
                // ACTION_UP reach this listener.
                return true;  
            }  
        });  
  
    }  

}
