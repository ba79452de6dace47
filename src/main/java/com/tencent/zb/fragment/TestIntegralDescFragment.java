/*
 * Hosts a WebView that shows a fixed points-description page and decides what each navigation
 * does. initWebView sets up the WebView and registers a WebViewClient and a WebChromeClient. The
 * WebViewClient sends each navigation first to dispatchUrl, which runs a whitelisted bridge call.
 * Otherwise it loads the page in place when the host matches isHostInDomain or the fixed address,
 * or opens it externally. The WebChromeClient turns JavaScript alert and confirm into the app's
 * own dialogs and drives mProgress from load progress.
 */
package com.tencent.zb.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.tencent.zb.R;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.UserUtil;
import com.tencent.zb.widget.AlertDialog;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;

public class TestIntegralDescFragment extends BaseFragment {

    public static final String TAG = "TestIntegralDescFragment";
    public ProgressBar mProgress;
    public WebView mBrowser;
    public TestUser mUser;
    public Activity mActivity;
    /**
     * Bare call names that a bridge URL may run once the "BrowserHelper." prefix is stripped;
     * isInWhiteList compares against these.
     */
    public static final String[] WHITE_LIST = new String[] {
        "onSubmit",
        "closeWindow"
    };
    /**
     * Prefix that marks a bridge URL; dispatchUrl removes it case-insensitively before reading the
     * JSON payload.
     */
    public static final String SCHEME = "JsBridge"; // scheme

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");

        super.onDestroy();
    }

    @Override
    public View onDoCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onDoCreateView");

        View view = inflater.inflate(R.layout.test_integral_desc, container, false);
        // Any setup failure is only logged, so the inflated view is still returned, possibly
        // without a loaded page.
        try {
            mActivity = getActivity();
            getArguments();
            mUser = UserUtil.getUser(mActivity);
            this.mBrowser = (WebView) view.findViewById(R.id.web_content);
            this.mProgress = (ProgressBar) view.findViewById(R.id.progress);
            // The WebView must be configured before loadUrl, so the first load already goes
            // through the custom clients.
            initWebView();
            String url = "https://www.portal.example/index.php/appWebIntegralDesc";
            mBrowser.loadUrl(url);

        } catch (Exception e) {
            Log.e(TAG, "onDoCreateView error: " + e.toString());
            e.printStackTrace();
        }

        return view;
    }

    @SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
    private void initWebView() {
        // 防止出现安全漏洞。
        if (Build.VERSION.SDK_INT >= 11) {
            // These names are removed on API 11 and later, so pages cannot reach them as
            // JavaScript interfaces.
            mBrowser.removeJavascriptInterface("searchBoxJavaBridge_");
            mBrowser.removeJavascriptInterface("accessibility");
            mBrowser.removeJavascriptInterface("accessibilityTraversal");
        }
        // 允许支持js
        mBrowser.getSettings().setJavaScriptEnabled(true);
        // 给一个自己的滚动条样式
        mBrowser.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // 支持通过js打开新窗口
        mBrowser.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mBrowser.getSettings().setSupportZoom(false);
        mBrowser.getSettings().setBuiltInZoomControls(false);
        mBrowser.setHorizontalScrollBarEnabled(true);
        // This second style call replaces the earlier one, so inside-overlay scroll bars are what
        // take effect.
        mBrowser.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // The cache is cleared on every view creation, so the page is fetched fresh each time.
        mBrowser.clearCache(true);
        mBrowser.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showProgress();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                closeProgress();
            }

            // Returning false lets the WebView load the URL itself; returning true means the app
            // handled it or dropped it.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    Log.d(TAG, "url is:" + url.toString());
                    // Bridge URLs are consumed here and never reach the host check.
                    if (dispatchUrl(SCHEME, url)) {
                        return true;
                    }
                    // A URL that java.net.URL cannot parse ends in the catch below and is dropped,
                    // with nothing loaded.
                    URL loadUrl = new URL(url);
                    String host = loadUrl.getHost();
                    // Exact match or a subdomain of either domain loads in place, as does the one
                    // fixed address.
                    if (isHostInDomain(host, "portal.example") || isHostInDomain(host, "company.example") || host.equals("203.0.113.69")) {
                        Log.d(TAG, "url is valid.");
                        return false;
                    }
                } catch (MalformedURLException e) {
                    Log.e(TAG, "shouldOverrideUrlLoading error", e);
                    return true;
                }
                // 非信任域名交给外部浏览器打开
                Intent in = new Intent(Intent.ACTION_VIEW,
                                       Uri.parse(url));
                // Any other host is given to the system as an ACTION_VIEW intent, and the WebView
                // stays on its current page.
                startActivity(in);
                return true;
            }
        });
        mBrowser.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                Log.d(TAG, "onJsAlert");
                // Returning true tells the WebView the app shows the dialog, and result.confirm()
                // on the button lets the page's script go on.
                new AlertDialog.Builder(view.getContext())
                .setTitle("提示")
                .setMessage(message)
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        result.confirm();
                    }
                })
                .create()
                .show();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                Log.d(TAG, "onJsConfirm");
                new AlertDialog.Builder(view.getContext())
                .setTitle("提示")
                .setMessage(message)
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // confirm() makes the page's JavaScript confirm() return true; cancel() in
                        // the negative button makes it return false.
                        result.confirm();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                })
                .create()
                .show();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden; any lower value makes it visible again and shows the
                // percentage.
                if (newProgress == 100) {
                    mProgress.setVisibility(View.GONE);
                } else {
                    if (mProgress.getVisibility() == View.GONE)
                        mProgress.setVisibility(View.VISIBLE);
                    mProgress.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    /**
     * Methods that dispatchUrl runs for bridge calls; closeWindow finishes the host activity.
     */
    public class BrowserInterface {

        @JavascriptInterface
        public void closeWindow() {
            Log.d(TAG, "closeWindow");
            mActivity.finish();
        }

        @JavascriptInterface
        public void onSubmit() {
            Log.d(TAG, "onSubmit");
        }
    }

    /**
     * Returns true only for a whitelisted bridge call that it ran; all other input, such as an
     * ordinary https URL that is not a JSON array, throws inside and returns false.
     */
    private boolean dispatchUrl(String scheme, String url) {
        try {
            Log.d(TAG, "dispatchUrl:" + url);
            String newUrl = url.replaceFirst("(?i)" + SCHEME + "://", "");
            JSONArray jsonArray = new JSONArray(newUrl);
            Log.d(TAG, "jsonArray:" + jsonArray.toString());
            String callFunName = jsonArray.getString(0);
            if (isInWhiteList(callFunName)) {
                Log.d(TAG, "callFunName in white list:" + callFunName);
                // 第二个元素必须是参数对象，否则抛出异常
                jsonArray.getJSONObject(1);
                // A whitelisted name whose second element is missing or is not an object has
                // already thrown on the line above and returns false.
                if (callFunName.equals("BrowserHelper.onSubmit")) {
                    new BrowserInterface().onSubmit();
                    return true;
                } else if (callFunName.equals("BrowserHelper.closeWindow")) {
                    new BrowserInterface().closeWindow();
                    return true;
                }
            }

        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }


        return false;
    }

    /**
     * Requiring the leading dot means "a.portal.example" matches "portal.example" but
     * "xportal.example" does not.
     */
    private static boolean isHostInDomain(String host, String domain) {
        return host.equals(domain) || host.endsWith("." + domain);
    }

    /**
     * The call name is passed through replaceFirst with "BrowserHelper." as the pattern, and the
     * remainder must equal a WHITE_LIST entry exactly.
     */
    private boolean isInWhiteList(String callName) {
        String newCallName = callName.replaceFirst("BrowserHelper.", "");
        for (int i = 0; i < WHITE_LIST.length; i++) {
            if (WHITE_LIST[i].equals(newCallName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");

        super.onResume();
    }
}
