/*
 * Builds a horizontal search bar in code: a back button, a single-line text field that takes the
 * spare width, and a search button. The search button and the keyboard's search action both run
 * search(), which passes the trimmed text to the ICallBack given to setOnClickSearch. The back
 * button calls the bCallBack given to setOnClickBack. A callback left unset makes its tap do
 * nothing.
 */
package com.tencent.zb.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.zb.R;

/**
 * Search bar: back, the search text and a search button. The button or the keyboard's search
 * key hands the trimmed text to the search callback.
 */
public class SearchView extends LinearLayout {
    private final EditText mSearchText;
    private ICallBack mCallBack;
    private bCallBack mBackCallBack;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        Button back = new Button(context);
        back.setText(R.string.title_back);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBackCallBack != null) {
                    mBackCallBack.BackAciton();
                }
            }
        });
        addView(back);
        mSearchText = new EditText(context);
        mSearchText.setHint(R.string.search_hint);
        mSearchText.setSingleLine();
        // Together with setSingleLine, this makes the keyboard show a search key, whose action the
        // listener below catches.
        mSearchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    // Returning true marks the search action as handled; any other action returns
                    // false and is left to the system.
                    return true;
                }
                return false;
            }
        });
        // Width 0 with weight 1 lets the field take all the room the two buttons leave.
        addView(mSearchText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        Button search = new Button(context);
        search.setText(R.string.search_button);
        search.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        addView(search);
    }

    private void search() {
        if (mCallBack != null) {
            // The text is trimmed but not checked: "  news " arrives as "news", and an empty or
            // blank field arrives as "".
            mCallBack.SearchAciton(mSearchText.getText().toString().trim());
        }
    }

    public void setOnClickSearch(ICallBack callBack) {
        mCallBack = callBack;
    }

    public void setOnClickBack(bCallBack callBack) {
        mBackCallBack = callBack;
    }
}
