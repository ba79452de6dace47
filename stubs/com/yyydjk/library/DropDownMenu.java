// Stand-in for DropDownMenu (not its code): a row of tab titles, separated by dividers, above the content view. A
// tap on a tab drops its popup view down over the content, behind it a dimming mask; a tap on the open tab or the mask,
// or closeMenu(), puts it away. Children of the tab row are tab, divider, tab, ..., so tab i is child 2 * i.
package com.yyydjk.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class DropDownMenu extends LinearLayout {
    private final LinearLayout mTabMenuView;
    private final FrameLayout mContainerView;
    private final FrameLayout mPopupMenuViews;
    private final View mMaskView;
    // child index of the open tab in mTabMenuView, -1 when closed
    private int mCurrentTabPosition = -1;

    public DropDownMenu(Context context) {
        this(context, null);
    }

    public DropDownMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTabMenuView = new LinearLayout(context);
        addView(mTabMenuView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        View underline = new View(context);
        underline.setBackgroundColor(Color.LTGRAY);
        addView(underline, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        mContainerView = new FrameLayout(context);
        addView(mContainerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mMaskView = new View(context);
        mMaskView.setBackgroundColor(0x88888888);
        mMaskView.setVisibility(GONE);
        mMaskView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenu();
            }
        });
        mPopupMenuViews = new FrameLayout(context);
        mPopupMenuViews.setVisibility(GONE);
    }

    public void setDropDownMenu(List<String> tabTexts, List<View> popupViews, View contentView) {
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < tabTexts.size(); i++) {
            final TextView tab = new TextView(getContext());
            tab.setText(tabTexts.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, padding, 0, padding);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchMenu(tab);
                }
            });
            mTabMenuView.addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            if (i < tabTexts.size() - 1) {
                View divider = new View(getContext());
                divider.setBackgroundColor(Color.LTGRAY);
                mTabMenuView.addView(divider, new LayoutParams(1, LayoutParams.MATCH_PARENT));
            }
        }
        mContainerView.addView(contentView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        mContainerView.addView(mMaskView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        for (View popupView : popupViews) {
            popupView.setBackgroundColor(Color.WHITE);
            popupView.setVisibility(GONE);
            mPopupMenuViews.addView(popupView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT));
        }
        mContainerView.addView(mPopupMenuViews, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    private void switchMenu(View target) {
        for (int i = 0; i < mTabMenuView.getChildCount(); i += 2) {
            View popupView = mPopupMenuViews.getChildAt(i / 2);
            if (mTabMenuView.getChildAt(i) != target) {
                popupView.setVisibility(GONE);
            } else if (mCurrentTabPosition == i) {
                closeMenu();
            } else {
                popupView.setVisibility(VISIBLE);
                mPopupMenuViews.setVisibility(VISIBLE);
                mMaskView.setVisibility(VISIBLE);
                mCurrentTabPosition = i;
            }
        }
    }

    /** Sets the title of the open tab. */
    public void setTabText(String text) {
        if (mCurrentTabPosition != -1) {
            ((TextView) mTabMenuView.getChildAt(mCurrentTabPosition)).setText(text);
        }
    }

    /** Sets the title of the tab at the given child index of the tab row. */
    public void setTabText(int position, String text) {
        ((TextView) mTabMenuView.getChildAt(position)).setText(text);
    }

    public void closeMenu() {
        if (mCurrentTabPosition != -1) {
            mPopupMenuViews.setVisibility(GONE);
            mMaskView.setVisibility(GONE);
            mCurrentTabPosition = -1;
        }
    }
}
