/*
 * Common base for the app's screens that fixes portrait orientation, keeps the soft keyboard
 * hidden on entry and wires a shared title bar. setContentView runs initListeners after inflating,
 * so back taps lead to goBack and submit taps lead to onSubmit, which subclasses override. The
 * hardware back key also leads to goBack. While the activity lives, app state broadcasts are
 * posted to a handler and turned into handleAction calls, where codes 1 and 2 finish the screen.
 * onCreate also builds the preference helper and the no-token HTTP helper on the activity context.
 */
package com.xy.android.earlychildhood.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import c.d.b.d_2;

import com.xy.android.earlychildhood.R;
import com.xy.android.earlychildhood.http.NoTokenHttpRequest;

import org.brisarex.android.util.SharePreferenceUtil;

public abstract class BaseActivity extends AppCompatActivity implements OnClickListener
{
    protected NoTokenHttpRequest appHelper;
    protected Context context;
    protected SharePreferenceUtil preferences;
    /**
     * A running total changed only by addCounter. Example: addCounter(2) and then addCounter(3)
     * returns 5.
     */
    private int counter = 0;
    private String loadingText = "...";

    public void setSubmitIcon(int iconRes)
    {
        findViewById(R.id.iv_btn_submit).setVisibility(View.VISIBLE);
        ImageView iconBtn = findViewById(R.id.iv_btn_submit);
        iconBtn.setImageResource(iconRes);
        // The cast requires the submit icon to sit directly in a LinearLayout. Its margins are
        // zeroed so no margin from the layout file remains.
        LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams) iconBtn.getLayoutParams();
        iconParams.setMargins(0, 0, 0, 0);
        iconBtn.setLayoutParams(iconParams);
    }

    public void showSubmitTextButton()
    {
        findViewById(R.id.tv_btn_submit).setVisibility(View.VISIBLE);
        final TextView textBtn = findViewById(R.id.tv_btn_submit);
        textBtn.setVisibility(View.VISIBLE);
        textBtn.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                onSubmit();
            }
        });
    }

    public void showSubmitTextRes(int msgId)
    {
        showSubmitText(getString(msgId));
    }

    public void showSubmitText(String text)
    {
        // Both the btn_submit view and the tv_btn_submit text are made visible, and the text gets
        // its own click handler that also calls onSubmit.
        findViewById(R.id.btn_submit).setVisibility(View.VISIBLE);
        final TextView textBtn = findViewById(R.id.tv_btn_submit);
        textBtn.setText(text);
        textBtn.setVisibility(View.VISIBLE);
        textBtn.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                onSubmit();
            }
        });
    }

    public int addCounter(int val)
    {
        counter += val;
        return counter;
    }

    public void hideKeyboard()
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                        InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void disableBackButton()
    {
        // Each lookup is null-checked, so the call does nothing on layouts without these views.
        // The back icon is made fully transparent but not gone, so it keeps its space.
        if (findViewById(R.id.btn_back) != null)
            findViewById(R.id.btn_back).setEnabled(false);
        if (findViewById(R.id.iv_btn_back) != null)
            findViewById(R.id.iv_btn_back).setAlpha(0);
    }

    public void hideSubmitText()
    {
        if (findViewById(R.id.tv_btn_submit) != null)
            findViewById(R.id.tv_btn_submit).setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // context is set first because the preference and HTTP helpers below are built from it.
        context = this;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        IntentFilter filter = new IntentFilter("appstate.message.ACTION");
        // Only senders holding the app's signature permission reach the receiver.
        this.registerReceiver(actionReceiver, filter, "com.xy.android.earlychildhood.permission.APP_STATE", null);
        preferences = new SharePreferenceUtil(context);
        appHelper = new NoTokenHttpRequest(context);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Unregistering pairs with the registration in onCreate. Removing pending messages with
        // code 30 stops a queued state message from reaching handleAction after destroy.
        this.unregisterReceiver(actionReceiver);
        messageHandler.removeMessages(30);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode) {
            // The back key is consumed here, so goBack's cancel result and finish replace the
            // default back handling.
            case KeyEvent.KEYCODE_BACK:
                goBack();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        d_2.p(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        d_2.t(this);
    }

    protected void initListeners()
    {
        View view = findViewById(R.id.btn_back);
        if (view != null) {
            view.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    goBack();
                }
            });
        }
        // Copies the activity's current title into the custom title view, now that the layout that
        // may hold tv_mytitle is set.
        setTitle(getTitle());
        view = findViewById(R.id.btn_submit);
        if (view != null) {
            view.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onSubmit();
                }
            });
        }
    }


    protected void onSubmit()
    {

    }

    protected abstract void initViews();

    protected abstract void initData();

    /**
     * Codes come from the broadcast extras under INTENT_ACTION_KEY. 1 runs onFinishAction and 2
     * runs onCloseAction. Any other code, including 0 when the key is absent, returns false and
     * has no effect.
     */
    public boolean handleAction(int action, Bundle data)
    {
        if (action == 1)
            return onFinishAction();
        else if (action == 2)
            return onCloseAction();
        return false;
    }

    public void goBack()
    {
        hideKeyboard();
        // A caller that used startActivityForResult receives RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void setContentView(int layoutResID)
    {
        // Listeners are wired right after inflation, because findViewById finds btn_back and
        // btn_submit only once the layout is set. Every subclass gets them by calling
        // setContentView.
        super.setContentView(layoutResID);
        initListeners();
    }

    @Override
    public void setTitle(int titleId)
    {
        setTitle(getString(titleId));
    }

    // forwards app state broadcasts to the handler on the main thread
    private BroadcastReceiver actionReceiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (!"appstate.message.ACTION".equals(action)) {
                return;
            }
            Message msg = messageHandler.obtainMessage();
            msg.what = 30;
            msg.setData(intent.getExtras());
            messageHandler.sendMessage(msg);
        }
    };

    private Handler messageHandler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            Bundle data = msg.getData();
            // getData returns an empty Bundle when the broadcast carried no extras, so getInt
            // yields 0 and handleAction ignores the message.
            int action = data.getInt("INTENT_ACTION_KEY");
            handleAction(action, data);
        }
    };

    public boolean onFinishAction()
    {
        finish();
        return true;
    }

    public boolean onCloseAction()
    {
        finish();
        return true;
    }

    public void setBackIcon(int iconRes)
    {
        findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
        ImageView iconBtn = findViewById(R.id.iv_btn_back);
        iconBtn.setImageResource(iconRes);
    }

    public void showDefaultBackButton()
    {
        findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
        ImageView iconBtn = findViewById(R.id.iv_btn_back);
        iconBtn.setImageResource(R.drawable.back);
        // The icon gets its own goBack handler, in addition to the one initListeners puts on
        // btn_back.
        iconBtn.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                goBack();
            }
        });
    }

    protected abstract void initLayout();

    public void setLoadingText(String text)
    {
        this.loadingText = text;
    }

    @Override
    public void setTitle(CharSequence title)
    {
        TextView tv = findViewById(R.id.tv_mytitle);
        if (tv != null) {
            // A null title is shown as empty text. Without tv_mytitle in the layout, the title
            // goes to the platform's own title instead.
            tv.setText(title == null ? "" : title);
        }
        else
            super.setTitle(title);
    }
}
