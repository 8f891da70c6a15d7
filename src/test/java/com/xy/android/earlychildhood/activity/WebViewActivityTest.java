/*
 * A Robolectric test opens WebViewActivity with a title and URL in its extras and follows the web
 * client through page loads and redirects. The screen shows the title, loads the URL and shows a
 * progress dialog. Finished loads dismiss the dialog, and a redirect carrying a "code" query
 * parameter ends the screen with that value as its result.
 */
package com.xy.android.earlychildhood.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.xy.android.earlychildhood.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void showsPageFromExtrasAndReturnsCodeOfRedirect() {
        // the intent GrantActivity builds for its privacy link
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("title", "Policy")
                .putExtra("url", "file:///android_asset/privacy.html");
        Activity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.webView);
        ShadowWebView shadowWebView = shadowOf(webView);
        assertEquals("Policy", ((TextView) activity.findViewById(R.id.tv_mytitle)).getText().toString());
        assertEquals("file:///android_asset/privacy.html", shadowWebView.getLastLoadedUrl());
        // The latest dialog is the progress dialog the activity opened while loading; the test
        // keeps a reference so it can check the dismissal later.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        // pages now load and report to the client; a link without a code stays in the screen
        shadowWebView.performSuccessfulPageLoadClientCallbacks();
        shadowWebView.getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.com/next.html");
        // The override posts its work, so the looper is idled before the loaded URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://example.com/next.html", shadowWebView.getLastLoadedUrl());
        assertFalse(progress.isShowing());
        assertFalse(activity.isFinishing());
        // "code" only in the path: not caught, and the later redirect still is
        shadowWebView.getWebViewClient().onPageStarted(webView, "https://example.com/barcode.html", null);
        assertFalse(activity.isFinishing());

        // Here "code" is a query parameter after another one, so it is picked out by name rather
        // than by position.
        shadowWebView.getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.com/cb?state=1&code=AB12");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // The activity sets RESULT_OK and puts the parameter's value under the "code" extra before
        // finishing.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("AB12", shadowOf(activity).getResultIntent().getStringExtra("code"));
    }
}
