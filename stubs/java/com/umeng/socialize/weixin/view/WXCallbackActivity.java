// Stand-in for the share SDK's callback screen (outside SDK, not available here): a plain
// Activity that closes at once.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

/**
 * Share callback screen. There is no share SDK to hand the callback to, so it just finishes.
 */
public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
