/*
 * Shows a help page in a WebView, with a progress bar visible while each page loads and back
 * navigation that steps through page history before closing the activity. onCreate sets up the
 * back button, then calls initWebView, then loads the start page, because the listeners and the
 * load all use the webView field that initWebView assigns. Link taps to a fixed set of allowed
 * hosts stay in the view. Any other link, or one that cannot be parsed, is handed to another app
 * through a VIEW intent.
 */
package com.tencent.zb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.tencent.zb.utils.Log;

import java.net.MalformedURLException;
import java.net.URL;

public class WebViewActivity extends Activity {

    /**
     * Assigned in initWebView and set to null in onDestroy; the back button and onKeyDown expect
     * it to be non-null while the activity is alive.
     */
    WebView webView;
    ProgressBar progress;
    private ImageButton mBackBtn;
    private static final String TAG = "WebViewActivity";

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    private void initWebView()
    {
        progress = (ProgressBar) findViewById(R.id.pb_web);
        webView = (WebView)findViewById(R.id.wv_web);

        // removeJavascriptInterface exists only from API level 11 (Honeycomb), so older devices
        // skip this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            webView.removeJavascriptInterface("searchBoxJavaBridge_");

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setHorizontalScrollBarEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                progress.setVisibility(ProgressBar.GONE);
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progress.setVisibility(ProgressBar.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    // A MalformedURLException here skips the host check and falls through to the
                    // external VIEW intent below.
                    String host = (new URL(url)).getHost();
                    Log.d(TAG, "Set url: " + url);
                    Log.d(TAG, "Set host: "+ host);
                    // The host must match exactly or end with a dot-prefixed suffix, so only true
                    // subdomains pass the suffix test.
                    if (host.equals("qq.com") || host.endsWith(".qq.com") || host.equals("203.0.113.203"))
                    {
                        // The URL is loaded manually and true is returned, so the WebView does not
                        // start a second load of the same URL.
                        view.loadUrl(url);
                        return true;
                    }
                } catch (MalformedURLException e) {
                    Log.e(TAG, "shouldOverrideUrlLoading error", e);
                }
                // Every URL that does not match, including one whose host could not be read,
                // leaves this view and opens in whichever app handles VIEW for it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            }

        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        mBackBtn = (ImageButton) findViewById(R.id.imagebutton_help_back);
        mBackBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Walks back one history entry per tap, and closes the activity only when no
                    // history remains.
                    if (webView.canGoBack())
                        webView.goBack();
                    else
                    {
                        finish();
                    }
                }
            });

        initWebView();
        webView.loadUrl("https://task.qq.com/index.php/appWebHelpList");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy; because the field is nulled afterwards, nothing may touch
        // webView once the activity is destroyed.
        webView.clearCache(true);
        webView.destroy();
        webView = null;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the previous page while history exists; otherwise the default handling
        // closes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
