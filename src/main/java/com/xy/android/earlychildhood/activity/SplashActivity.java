/*
 * Shows a launch screen and then opens HomeActivity. When the preferences allow ads, onCreate
 * requests a splash ad through SplashAD, with this activity as its listener. Dismissing the ad
 * leads to the home screen, and so does a failed load once a minimum wait has passed. Without ads,
 * the holder image fades in over three seconds and the app then switches to HomeActivity. The
 * canProceed flag is shared by onPause, onResume and onADDismissed, so a dismissal that arrives
 * while the activity is paused is held back until it resumes.
 */
package com.xy.android.earlychildhood.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.xy.android.earlychildhood.R;
import com.xy.android.earlychildhood.base.BaseActivity;

import org.brisarex.android.util.ActivityUtil;
import org.brisarex.android.util.ScreenState;

/**
 * 闪屏页面
 */
public class SplashActivity extends BaseActivity implements SplashADListener {
    /**
     * Text of the custom skip button; its single %d receives the whole seconds that remain.
     */
    private static final String SKIP_TEXT_FORMAT = "点击跳过 %d";

    private SplashAD splashAd;
    private ViewGroup adContainer;
    private TextView skipView;
    private ImageView splashHolder;
    // 为true时才可以离开开屏页跳转主页
    public boolean canProceed = false;
    /**
     * Turned false only by a false "need_start_demo_list" extra in the ad branch; the screen then
     * finishes without opening HomeActivity.
     */
    private boolean needStartHome = true;
    /**
     * Minimum time in milliseconds the splash stays up when no ad loads; onNoAD waits out whatever
     * part of it is left.
     */
    private int splashDelayMs = 2000;
    /**
     * Start of the ad request, used by onNoAD to measure how long the failed load took.
     */
    private long requestStartTime = 0;

    /**
     * Posts to the main looper so the delayed jump in onNoAD runs on the UI thread; onDestroy
     * clears anything still pending.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 拉取并展示开屏广告
     */
    private void fetchSplashAd(Activity activity, ViewGroup adContainer, View skipContainer,
                               String appId, String posId, SplashADListener listener, int fetchDelay) {
        // Taken before the request is made, so onNoAD measures the full load time.
        requestStartTime = System.currentTimeMillis();
        splashAd = new SplashAD(activity, skipContainer, appId, posId, listener, fetchDelay);
        splashAd.fetchAndShowIn(adContainer);
    }

    private String getPosId() {
        String posId = getIntent().getStringExtra("pos_id");
        // A missing or empty "pos_id" extra falls back to a fixed ID.
        return TextUtils.isEmpty(posId) ? "YOUR_POS_ID" : posId;
    }

    /**
     * A two-step gate. When canProceed is already true, the activity is resumed and leaves at
     * once. Otherwise the call only sets the flag, and the next onResume completes the jump.
     */
    private void proceedToHome() {
        if (this.canProceed) {
            if (needStartHome) {
                startActivity(new Intent(this, HomeActivity.class));
            }
            finish();
            return;
        }
        this.canProceed = true;
    }

    // 广告相关的回调方法
    @Override
    public void onADClicked() {
        // getExt may return null, and in that case an empty string is logged in place of the click
        // URL.
        Log.i("AD_DEMO", "SplashADClicked " + "clickUrl: " + (this.splashAd.getExt() != null ? this.splashAd.getExt().get("clickUrl") : ""));
    }

    /**
     * 倒计时回调，返回广告还将被展示的剩余时间。
     * 通过这个接口，开发者可以自行决定是否显示倒计时提示，或者还剩几秒的时候显示倒计时
     *
     * @param millisUntilFinished 剩余毫秒数
     */
    @Override
    public void onADTick(long millisUntilFinished) {
        Log.i("AD_DEMO", "SplashADTick " + millisUntilFinished + "ms");
        if (skipView != null) {
            // Rounds to the nearest second: 2400 ms becomes 2.4f and then 2, while 2600 ms becomes
            // 3. skipView is null unless the custom skip extra was set.
            skipView.setText(String.format(SKIP_TEXT_FORMAT, Math.round(millisUntilFinished / 1000f)));
        }
    }

    @Override
    public void onADDismissed() {
        Log.i("AD_DEMO", "SplashADDismissed");
        // This leaves now only if the activity is resumed; otherwise it is deferred to onResume.
        proceedToHome();
    }

    @Override
    public void onADPresent() {
        Log.i("AD_DEMO", "SplashADPresent");
    }

    @Override
    public void onADExposure() {
        Log.i("AD_DEMO", "SplashADExposure");
    }

    @Override
    public void onNoAD(AdError error) {
        Log.i("AD_DEMO", String.format("LoadSplashADFail, eCode=%d, errorMsg=%s", error.getErrorCode(), error.getErrorMsg()));
        long loadAdDuration = System.currentTimeMillis() - requestStartTime;
        // Example: a failure after 500 ms waits another 1500 ms, while a failure after 2500 ms
        // leaves at once with a delay of 0.
        long delayDuration = loadAdDuration > splashDelayMs ? 0 : splashDelayMs - loadAdDuration;
        // Unlike proceedToHome, this path ignores canProceed and leaves even while the activity is
        // paused.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (needStartHome) {
                    startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                }
                finish();
            }
        }, delayDuration);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        this.adContainer = findViewById(R.id.splash_container);
        // Without this extra, skipView stays null and SplashAD receives a null skip container.
        if (getIntent().getBooleanExtra("custom_skip_btn", false)) {
            this.skipView = findViewById(R.id.skip_view);
            this.skipView.setVisibility(View.VISIBLE);
        }

        // The measured screen size is stored in preferences for use by later screens.
        ScreenState screenState = new ScreenState(this);
        screenState.initScreen();
        preferences.setScreenWidth(screenState.getScreenWidth());
        preferences.setScreenHeight(screenState.getScreenHeight());

        splashHolder = findViewById(R.id.splash_holder);
        if (preferences.isAdDisplay()) {
            this.needStartHome = getIntent().getBooleanExtra("need_start_demo_list", true);

            // A fetch delay of 0 is passed to the SDK, and the app ID is a fixed string.
            fetchSplashAd(this, this.adContainer, this.skipView, "YOUR_APP_ID", getPosId(), this, 0);
        } else {
            PropertyValuesHolder frame = PropertyValuesHolder.ofFloat("alpha", 0, 1F);
            ObjectAnimator fadeIn = ObjectAnimator.ofPropertyValuesHolder(splashHolder, frame);
            fadeIn.setDuration(3000);
            fadeIn.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Runs when the three-second fade ends and opens HomeActivity through
                    // ActivityUtil.
                    ActivityUtil.toActivityWithClose(SplashActivity.this.context, HomeActivity.class);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }
            });
            fadeIn.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the delayed jump posted by onNoAD, so HomeActivity is not started after this
        // activity is gone.
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 开屏页屏蔽返回键和Home键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back and home keys keeps the user on the splash.
        if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void initViews() {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While the activity is paused, a dismissal only sets the flag; see proceedToHome.
        this.canProceed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A flag that is already true here means the ad was dismissed while the activity was
        // paused, so the jump happens now. Otherwise the flag is set so that the next dismissal
        // leaves at once.
        if (this.canProceed) {
            proceedToHome();
        }
        this.canProceed = true;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initLayout() {
    }
}
