package com.tencent.zb.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

import com.tencent.zb.models.TestUser;
import com.tencent.zb.webview.SafeWebActivity;

/**
 * A link in a task or case text: a tap opens its url in the app's web view for the user.
 */
public class OnUrlClickSpan extends ClickableSpan {
    private final Activity mActivity;
    private final String mUrl;
    private final TestUser mUser;

    public OnUrlClickSpan(Activity activity, String url, TestUser user) {
        mActivity = activity;
        mUrl = url;
        mUser = user;
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent(mActivity, SafeWebActivity.class);
        Bundle bundle = new Bundle();
        // The link has no title of its own, so the web view shows the url.
        bundle.putString("title", mUrl);
        bundle.putString("url", mUrl);
        bundle.putSerializable("user", mUser);
        intent.putExtras(bundle);
        mActivity.startActivity(intent);
    }
}
