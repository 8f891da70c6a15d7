/*
 * Fades the welcome layout in over three seconds and then moves to HomeActivity. Before the
 * animation starts, initData records the screen size in preferences. onCreate runs initViews
 * before initData, so the animation target exists.
 */
package com.xy.android.earlychildhood.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.xy.android.earlychildhood.R;
import com.xy.android.earlychildhood.base.BaseActivity;

import org.brisarex.android.util.ActivityUtil;
import org.brisarex.android.util.LogUtil;
import org.brisarex.android.util.ScreenState;

/**
 * 欢迎页面
 */
public class WelcomeActivity extends BaseActivity
{
    private final String logTag = LogUtil.makeLogTag(WelcomeActivity.class);

    private LinearLayout splashLayout;

    @Override
    protected void initViews()
    {
        this.splashLayout = findViewById(R.id.ll_splash);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        // initLayout is not called here, since this screen needs nothing from it.
        initViews();
        initData();
    }

    @Override
    protected void initData()
    {
        // The screen width and height are measured and stored in preferences for use by other
        // screens.
        ScreenState screenState = new ScreenState(this);
        screenState.initScreen();
        preferences.setScreenWidth(screenState.getScreenWidth());
        preferences.setScreenHeight(screenState.getScreenHeight());

        PropertyValuesHolder frame = PropertyValuesHolder.ofFloat("alpha", 0, 1F);
        // Animates alpha from 0 to 1 on ll_splash, which is found in initViews.
        ObjectAnimator fadeIn = ObjectAnimator.ofPropertyValuesHolder(this.splashLayout, frame);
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
                // Once the fade ends, HomeActivity is opened through ActivityUtil.
                ActivityUtil.toActivityWithClose(WelcomeActivity.this.context, HomeActivity.class);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        fadeIn.start();
    }

    @Override
    public void onClick(View v)
    {

    }

    @Override
    protected void initLayout() {

    }
}
