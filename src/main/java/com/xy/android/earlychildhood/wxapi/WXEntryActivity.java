package com.xy.android.earlychildhood.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * An activity with no members of its own; it takes all its behaviour from WXCallbackActivity.
 */
public class WXEntryActivity extends WXCallbackActivity {

}
