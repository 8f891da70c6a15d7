/*
 * Opens the "url" extra in a WebView and returns a result to the caller. As soon as a page starts
 * loading with a "code" query parameter, that value is sent back with RESULT_OK and the activity
 * closes. initData sets up the WebView, attaches both inner clients and shows a progress dialog,
 * which PageLoadClient closes when a page finishes. JsDialogChromeClient answers page dialogs
 * itself, and onDestroy releases the WebView.
 */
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
        this.webView = findViewById(R.id.webView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        // initViews must run first because initData uses webView.
        initViews();
        initData();
        initLayout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Frees the WebView's resources; the step is skipped if the field was never set.
            webView.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Catches the first URL with a "code" query parameter and returns that parameter to the
     * caller.
     */
    final class PageLoadClient extends WebViewClient {
        /**
         * Number of result URLs handled. Only the value 0 lets a URL through, so the result is
         * sent at most once even if more page starts arrive before finish takes effect.
         */
        private int handledCount = 0;

        @Override
        public void onPageFinished(WebView view, String url) {
            Dialog.closeProgress(context);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // Only a URL with a "code" parameter is caught; once it is handled, later URLs are
            // never inspected.
            if (url.contains("code") && Uri.parse(url).getQueryParameter("code") != null) {
                if (this.handledCount == 0) {
                    // Loading stops here because only the URL is needed, not the page.
                    view.stopLoading();
                    this.handledCount++;
                    // The parse is repeated to read the value the condition above has already
                    // confirmed.
                    String code = Uri.parse(url).getQueryParameter("code");
                    if (code != null) {
                        Intent intent = new Intent();
                        intent.putExtra("code", code);
                        setResult(RESULT_OK, intent);
                        hideKeyboard();
                        finish();
                    }
                }
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads every link inside this WebView, and returning true tells WebView that the load
            // was handled here.
            view.loadUrl(url);
            return true;
        }
    }

    /**
     * Alert, confirm and prompt dialogs are confirmed at once, or cancelled when the activity is
     * finishing; WebView shows no dialog of its own.
     */
    final class JsDialogChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            if (!((Activity) context).isFinishing()) {
                result.confirm();
            } else {
                result.cancel();
            }
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            if (!((Activity) context).isFinishing()) {
                result.confirm();
            } else {
                result.cancel();
            }
            return true;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            if (!((Activity) context).isFinishing()) {
                result.confirm();
            } else {
                result.cancel();
            }
            return true;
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
        // Both the title and the URL come from intent extras.
        String title = getIntent().getStringExtra("title");
        setTitle(title);
        String url = getIntent().getStringExtra("url");

        // These settings are applied before loadUrl, so the first page already uses them.
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setBuiltInZoomControls(false);
        this.webView.getSettings().setDefaultTextEncodingName("UTF-8");
        this.webView.setWebChromeClient(new JsDialogChromeClient());
        this.webView.setWebViewClient(new PageLoadClient());
        // Closed again in PageLoadClient.onPageFinished.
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
