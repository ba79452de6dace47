/*
 * Opens a page named by the launching intent in a WebView and lets that page call back into the
 * activity through specially formed URLs rather than an injected JavaScript object. onCreate reads
 * the url and title extras and finishes at once if either is missing. It then wires the title bar
 * buttons, calls initWebView, optionally sets login cookies for a stored user, and loads the URL
 * with a type parameter appended. During navigation, shouldOverrideUrlLoading first passes each
 * URL to dispatchUrl, which parses a JsBridge call and runs onSubmit or closeWindow on a
 * BrowserInterface; the host check runs only after that. onSubmit relies on the taskId and user
 * set in onCreate to mark the stored task as reported.
 */
package com.tencent.zb.webview;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.zb.BaseActivity;
import com.tencent.zb.R;
import com.tencent.zb.models.TestTask;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.CookieUtil;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.SharedPreferencesUtils;
import com.tencent.zb.utils.db.TestDBManager;
import com.tencent.zb.widget.AlertDialog;
import com.tencent.zb.widget.ProgressDialog;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

import org.json.JSONArray;

import java.net.MalformedURLException;
import java.net.URL;

public class SafeWebActivity extends BaseActivity {

    /**
     * Prefix of bridge URLs; dispatchUrl strips this constant, not its scheme argument.
     */
    private static final String SCHEME = "JsBridge";
    WebView mBrowser;
    ProgressBar mProgress;
    /**
     * Stays 0 when the launching intent has no taskId extra.
     */
    int taskId;
    /**
     * Set only when the intent asks for login state and carries a user extra; otherwise it stays
     * null and onSubmit passes null to the task lookup.
     */
    TestUser user;
    private TextView mTitle;
    private ImageButton mPositiveButton;
    private ImageButton mNegativeButton;
    private ProgressDialog mLoadingDialog;
    private SwipeBackLayout mSwipeBackLayout;

    private static final String TAG = "SafeWebActivity";
    /**
     * Holds bare function names; isInWhiteList strips the BrowserHelper prefix before comparing
     * against them.
     */
    private static final String[] WHITE_LIST = {"onSubmit", "closeWindow"};

    /**
     * Created fresh by dispatchUrl for each bridge call; the activity reference gives it the
     * taskId and user fields.
     */
    class BrowserInterface
    {

        final SafeWebActivity activity;

        BrowserInterface(SafeWebActivity activity) {
            this.activity = activity;
        }

        @JavascriptInterface
        public void closeWindow()
        {
            Log.d(TAG, "closeWindow");
            activity.finish();
        }

        @JavascriptInterface
        public void onSubmit()
        {
            TestDBManager dbManager = TestDBManager.getInstance();
            Log.d(TAG, "taskId:" + activity.taskId);
            // Returns null when no stored task matches this user and id, and in that case nothing
            // is updated.
            TestTask task = dbManager.getTaskById(activity.getBaseContext(), activity.user, activity.taskId);
            if (null != task)
            {
                Log.d(TAG, "task:" + task.toString());
                // Both counts are set to 1 so the stored task reads as having one case and one
                // reported case, and then it is written back.
                task.setCaseCount(1);
                task.setReportCaseCount(1);
                dbManager.updateTaskProgressToDB(activity.getBaseContext(), task, activity.user);
                Log.d(TAG, "update task info");
            }
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    private void initWebView()
    {
        try
        {
            // removeJavascriptInterface exists only from API level 11, hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            {
                mBrowser.removeJavascriptInterface("searchBoxJavaBridge_");
            }
            mBrowser.getSettings().setJavaScriptEnabled(true);

            mBrowser.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            mBrowser.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            mBrowser.getSettings().setSupportZoom(false);
            mBrowser.getSettings().setBuiltInZoomControls(false);
            mBrowser.setHorizontalScrollBarEnabled(true);
            // Replaces the outside-overlay style set a few lines above, so inside overlay is the
            // style that applies.
            mBrowser.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
            // Clearing with true also removes disk cache files, so the first load is fetched
            // fresh.
            mBrowser.clearCache(true);

            mBrowser.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Passing true always dismisses the loading dialog rather than just hiding it.
                    closeProgress(true);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // showProgress creates the loading dialog on first use and reuses it after
                    // that.
                    showProgress();
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    try {
                        Log.d(TAG, "url is:" + url.toString());
                        // Bridge URLs are handled before any host check; returning true keeps the
                        // WebView from trying to load the JsBridge URL itself.
                        if (dispatchUrl(SCHEME, url))
                        {
                            return true;
                        }
                    String host = (new URL(url)).getHost();
                    // Returning false lets the WebView load an allowed host in place.
                    if (host.equals("qq.com") || host.endsWith(".qq.com") || host.equals("tencent.com") || host.endsWith(".tencent.com") || host.endsWith("203.0.113.69"))
                    {
                        Log.d(TAG, "url is valid.");
                        return false;
                    }
                    } catch (MalformedURLException e) {
                        Log.e(TAG, "shouldOverrideUrlLoading error", e);
                        // An unparseable URL is dropped: returning true stops the load and no
                        // intent is sent.
                        return true;
                    }
                    // Any other host is opened outside this activity by whichever app handles
                    // VIEW.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }

            });

            mBrowser.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
                {
                    Log.d(TAG, "onJsAlert");
                    AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
                    b.setTitle("提示")
                    .setMessage(message).setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The JsResult must be confirmed, or the page script that called
                                // alert() stays blocked waiting for an answer.
                                result.confirm();
                            }
                        });
                    b.create().show();
                    return true;
                }

                @Override
                public boolean onJsConfirm(WebView view, String url, String message, final JsResult result)
                {
                    Log.d(TAG, "onJsConfirm");
                    AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
                    b.setTitle("提示")
                    .setMessage(message)
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // confirm makes the page's confirm() return true; cancel below
                                // makes it return false.
                                result.confirm();
                            }
                        })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        });
                    b.create().show();
                    return true;
                }

                @Override
                public void onProgressChanged(WebView view, int newProgress)
                {
                    // At 100 the bar is hidden. Any lower value shows it and moves it, so a value
                    // of 40 shows the bar at 40.
                    if (newProgress == 100)
                    {
                        mProgress.setVisibility(View.GONE);
                    }
                    else {
                        if (mProgress.getVisibility() == View.GONE)
                            mProgress.setVisibility(View.VISIBLE);
                        mProgress.setProgress(newProgress);
                    }
                    super.onProgressChanged(view, newProgress);
                }

            });
        }
        catch (Exception e)
        {
            Log.d(TAG, "init web view error:" + e.toString());
            // Failure only shows a toast; onCreate still goes on to load the URL.
            Toast.makeText(this, "初始化webView失败！", Toast.LENGTH_LONG).show();
        }
    }

    // Handles page calls of the form JsBridge://["BrowserHelper.fun", {params}]
    final boolean dispatchUrl(String scheme, String url)
    {
        try
        {
            Log.d(TAG, "dispatchUrl:" + url);
            {
                String urlContinue = url.replaceFirst(SCHEME+"://", "");
                // Text that is not a JSON array throws here; the catch logs it and the method
                // returns false, so the URL goes on to the normal host check.
                JSONArray jsonArray = new JSONArray(urlContinue);
                Log.d(TAG, "jsonArray:" + jsonArray.toString());
                String callFunName = jsonArray.getString(0);

                if (isInWhiteList(callFunName))
                {
                    Log.d(TAG, "callFunName in white list:" + callFunName);

                    // The result is unused, but the call throws when there is no second element or
                    // it is not an object, so such calls fall to the catch and return false.
                    jsonArray.getJSONObject(1);
                    // Only the fully prefixed names act; a bare onSubmit passes the white list but
                    // matches neither branch and returns false.
                    if (callFunName.equals("BrowserHelper.onSubmit"))
                    {
                        new BrowserInterface(this).onSubmit();
                        return true;
                    }
                    if (callFunName.equals("BrowserHelper.closeWindow"))
                    {
                        new BrowserInterface(this).closeWindow();
                        return true;
                    }
                }
            }

        }
        catch (Exception e)
        {
            Log.e(TAG, e.toString());
        }
        // False means the URL was not a handled bridge call.
        return false;
    }

    private boolean isInWhiteList(String fun)
    {
        boolean inWhiteList = false;
        // Stripping the prefix lets both onSubmit and BrowserHelper.onSubmit match the bare names
        // in WHITE_LIST.
        String newFun = fun.replaceFirst("BrowserHelper.", "");
        for (int i = 0; i < WHITE_LIST.length; ++i)
        {
            if (WHITE_LIST[i].equals(newFun))
            {
                inWhiteList = true;
                break;
            }
        }
        return inWhiteList;
    }

    @Override
    public void closeProgress(boolean dismiss) {
        // With dismiss false and the dialog showing, it is only hidden for later reuse; every
        // other case dismisses it.
        if (mLoadingDialog != null) {
            if (!dismiss && mLoadingDialog.isShowing()) {
                mLoadingDialog.hide();
            } else {
                mLoadingDialog.dismiss();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the intent has no extras, the getString call below throws NullPointerException and
        // the activity finishes.
        Bundle extras = this.getIntent().getExtras();
        String url = null;
        String title = null;

            try {
            url = extras.getString("url");
            title = extras.getString("title");
            // Thrown on purpose so a missing url or title takes the same finish-and-return path as
            // missing extras.
            if (null == url || null == title)
                throw new NullPointerException();
        } catch (NullPointerException e) {
            this.finish();
            return;
        }
        Log.d(TAG, "webview:" + url);
        setContentView(R.layout.safe_web_view);

        mBrowser = (WebView) findViewById(R.id.browser);
        mTitle = (TextView) findViewById(R.id.txt_title);
        mTitle.setText(title);
        mProgress = (ProgressBar) findViewById(R.id.progress_web_view);

        mPositiveButton = (ImageButton) findViewById(R.id.imagebutton_positive);
        mPositiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBrowser.clearCache(true);
                mBrowser.reload();
            }
        });

        mNegativeButton = (ImageButton) findViewById(R.id.imagebutton_negative);
        mNegativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBrowser.canGoBack())
                    mBrowser.goBack();
                else
                {
                    finish();
                }
            }
        });

        if (extras.containsKey("taskId"))
            taskId = extras.getInt("taskId");
        initWebView();
        Log.d(TAG, "has need_login_state:" + extras.containsKey("need_login_state"));
        Log.d(TAG, "has user:" + extras.containsKey("user"));
        // All three must hold: both keys are present and the flag is true. The user extra itself
        // is not read; the user comes from shared preferences.
        if (extras.containsKey("need_login_state") && extras.containsKey("user") && (extras.getBoolean("need_login_state") == true))
        {
            Log.d(TAG, "get user from share");
                SharedPreferencesUtils sp = new SharedPreferencesUtils(this, "zb");
            // Reads the object stored under mUser in the zb preferences and falls back to null
            // when nothing is stored.
            user = (TestUser) sp.getObject("mUser", null);
            Log.d(TAG, "user:" + user);
            if (null != user)
                CookieUtil.setCookie(this, user);
            Log.d(TAG, "Will be open: " + url + "&type=2");
        }
        Log.d(TAG, "url will be opened is:" + url);
        // Appends the parameter as an extra query pair, so a url ending in ?id=5 becomes
        // ?id=5&type=2.
        mBrowser.loadUrl(url + "&type=2");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBrowser != null)
        {
            mBrowser.clearCache(true);
            // The view is detached from its parent before destroy so the layout no longer holds
            // it.
            ViewGroup parentView = (ViewGroup) mBrowser.getParent();
            if (parentView != null)
                parentView.removeView(mBrowser);
            mBrowser.removeAllViews();
            mBrowser.destroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through page history first and falls back to the default handling when there
        // is none.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mBrowser.canGoBack()) {
            mBrowser.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void showProgress() {
        if (null == mLoadingDialog) {
            mLoadingDialog = new ProgressDialog.Builder(this)
            .create();
        }
        mLoadingDialog.show();
    }
}
