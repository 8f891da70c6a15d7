package com.xy.android.earlychildhood.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.xy.android.earlychildhood.R;
import com.xy.android.earlychildhood.base.BaseActivity;

import org.brisarex.android.dialog.Dialog;
import org.brisarex.android.util.LogUtil;

public class WebViewActivity extends BaseActivity {
    private static final String TAG = LogUtil.makeLogTag(WebViewActivity.class);

    private WebView webView = null;

    @Override
    protected void initViews() {
        this.webView = (WebView) findViewById(R.id.webView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        // initViews must run before initData, which configures webView.
        initViews();
        initData();
        initLayout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the WebView's resources when the activity is destroyed.
        if (webView != null) {
            webView.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Catches the first URL containing "code" and returns its "code" query parameter to the
     * caller.
     */
    final class PageLoadClient extends WebViewClient {
        private int handledCount = 0;

        @Override
        public void onPageFinished(WebView view, String url) {
            Dialog.closeProgress(context);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // Matches "code" anywhere in the URL, not only as a parameter. Once the first match is
            // handled, later URLs are never inspected, even if that match had no "code" parameter.
            if (url.contains("code")) {
                if (this.handledCount == 0) {
                    view.stopLoading();
                    this.handledCount++;
                    String code = Uri.parse(url).getQueryParameter("code");
                    if (code != null) {
                        Intent intent = new Intent();
                        intent.putExtra("code", code);
                        // The caller gets RESULT_OK with the value in the "code" extra.
                        setResult(RESULT_OK, intent);
                        hideKeyboard();
                        finish();
                    }
                }
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link is loaded in this same WebView instead of an outside browser.
            view.loadUrl(url);
            return true;
        }
    }

    /**
     * Alert, confirm and prompt dialogs are confirmed at once unless the activity is finishing.
     */
    final class JsDialogChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Assumes context is this Activity.
            if (!((Activity) context).isFinishing()) {
                result.confirm();
            }
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            if (!((Activity) context).isFinishing()) {
                result.confirm();
            }
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            if (!((Activity) context).isFinishing()) {
                result.confirm();
            }
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    }

    @Override
    protected void initData() {
        String title = getIntent().getStringExtra("title");
        setTitle(title);
        String url = getIntent().getStringExtra("url");

        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setBuiltInZoomControls(false);
        this.webView.getSettings().setDefaultTextEncodingName("UTF-8");
        this.webView.setWebChromeClient(new JsDialogChromeClient());
        this.webView.setWebViewClient(new PageLoadClient());
        // The progress dialog opened here is closed in PageLoadClient.onPageFinished.
        Dialog.showProgress(context, R.string.waiting_loading);
        this.webView.loadUrl(url);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void initLayout() {

    }
}
