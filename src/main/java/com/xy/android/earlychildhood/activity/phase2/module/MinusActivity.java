/*
 * Runs a single subtraction drill whose number range comes from the "from" intent extra, and
 * animates the answer with rows of tally marks. onCreate finds the views, splits the screen into
 * two halves, draws the first question and, when preferences allow, loads a banner ad. Pressing
 * llyt_answer fills the minuend and subtrahend rows, then slides and pulses the subtrahend row
 * toward the minuend row and redraws the minuend row with only the remaining marks. The answering
 * and ready flags lock the buttons until showDescription releases them. iv_answer reveals the
 * numeric difference at any time, and llyt_next draws a new question and clears the board.
 */
package com.xy.android.earlychildhood.activity.phase2.module;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;
import com.xy.android.earlychildhood.R;
import com.xy.android.earlychildhood.base.BaseActivity;

import java.util.Locale;

import org.brisarex.android.dialog.Dialog;
import org.brisarex.android.util.LogUtil;

/**
 * 减法
 */
public class MinusActivity extends BaseActivity implements UnifiedBannerADListener {
    private static final String TAG = LogUtil.makeLogTag(MinusActivity.class);

    // 减法范围
    private int limit;

    // View
    private TextView tvExam;
    private TextView tvAnswer;// 答案
    private LinearLayout llytNext;// 下一题
    private LinearLayout llytAnswer;
    private LinearLayout llytLeft;
    private LinearLayout llytRight;
    private ImageView ivAnswer;
    private TextView tvNumber1;
    private TextView tvNumber2;
    private TextView tvNumber3;
    private TextView tvNumber4;
    private TextView tvDesc;

    // 减法试题
    private int minuend;
    private int subtrahend;
    /**
     * Reused buffer for the minuend row, where each mark is a bar followed by an ideographic space
     * (U+3000), so a minuend of 4 gives four bar-space pairs; both animation end handlers rebuild
     * it in place.
     */
    private final StringBuffer minuendMarks = new StringBuffer();
    private final StringBuffer subtrahendMarks = new StringBuffer();
    private int unusedValue;
    /**
     * True from an llyt_answer press until showDescription runs, and any second answer press in
     * that window is ignored.
     */
    private boolean answering = false;
    /**
     * False over the same window, which makes llyt_next show a message instead of drawing a new
     * question while an animation is still pending.
     */
    private boolean ready = true;
    /**
     * Set in initData from the stored screen width; it is both the left margin of tvNumber3 and
     * tvNumber4 and the distance the slide animations move left.
     */
    private int halfScreenWidth;

    // AD
    private ViewGroup bannerContainer;
    private UnifiedBannerView bannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_minus);
        initViews();
        initData();
        initLayout();
        // The banner is created only when the ad preference is on, so bannerView stays null
        // otherwise and the null checks in onDestroy and onConfigurationChanged skip it.
        if (preferences.isAdDisplay()) {
            createBannerView().loadAD();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bannerView != null) {
            bannerView.destroy();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llyt_next:
                // A pending animation end handler reads minuend and subtrahend, so drawing new
                // numbers before it fires would make it redraw marks for the new question.
                if (!ready) {
                    Dialog.showMessage(context, R.string.toast_answering, 2000);
                    return;
                }
                // 重新出题
                generateQuestion();

                // Hides the previous answer and shows the iv_answer button again so the new
                // difference can be revealed.
                tvAnswer.setVisibility(View.INVISIBLE);
                ivAnswer.setVisibility(View.VISIBLE);
                tvDesc.setVisibility(View.INVISIBLE);
                // 删除上题痕迹，等待作答
                minuendMarks.setLength(0);
                subtrahendMarks.setLength(0);
                tvNumber1.setText("");
                tvNumber2.setText("");
                tvNumber3.setText("");
                tvNumber4.setText("");
                break;
            case R.id.llyt_answer:
                // Only the first press starts the sequence; showDescription later clears both
                // flags.
                if (answering) return;
                ready = false; // 答题中，不可进行下一题
                answering = true; // 答题中，不可重复点击

                tvDesc.setVisibility(View.INVISIBLE);
                // 开始答题
                // 被减数
                tvNumber1.setText(minuend + "");
                // For 7 - 3 the minuend row shows 7 bars and the subtrahend row 3 bars, and both
                // rows are rebuilt from scratch on every press.
                minuendMarks.setLength(0);
                for (int i = 0; i < minuend; i++) {
                    minuendMarks.append("|")
                            .append("\u3000");
                }
                tvNumber2.setText(minuendMarks.toString());
                // 减数
                subtrahendMarks.setLength(0);
                tvNumber3.setText(subtrahend + "");
                for (int i = 0; i < subtrahend; i++) {
                    subtrahendMarks.append("|")
                            .append("\u3000");
                }
                tvNumber4.setText(subtrahendMarks.toString());

                // A positive subtrahend waits 1000 ms so both rows are seen first, and the Handler
                // made on the UI thread runs the slide there. With a subtrahend of 0 there is
                // nothing to move, so the hint shows at once.
                if (subtrahend > 0) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            slideAndFadeView(tvNumber4);
                        }
                    }, 1000);
                } else {
                    // 减数为零，直接显示提示信息
                    showDescription();
                }
                break;
            case R.id.iv_answer:
                // This ignores the animation flags, so the result can be shown before, during or
                // after the mark animation; it is never negative because generateQuestion keeps
                // subtrahend at or below minuend.
                int answer = minuend - subtrahend;
                tvAnswer.setText(String.valueOf(answer));
                tvAnswer.setVisibility(View.VISIBLE);
                ivAnswer.setVisibility(View.INVISIBLE);
                break;
        }
    }

    private void destroyBanner() {
        // Removes every child of the container, then destroys the banner and nulls the field so
        // createBannerView will not destroy it a second time.
        bannerContainer.removeAllViews();
        if (null != bannerView) {
            bannerView.destroy();
            bannerView = null;
        }
    }

    private void initAd() {
        // Hides the keyboard, then builds a fresh banner and requests an ad, the same two steps
        // onCreate takes.
        hideKeyboard();
        // 创建展示BannerView
        UnifiedBannerView bv = createBannerView();
        // 拉取广告
        bv.loadAD();
    }

    @Override
    protected void initViews() {
        tvExam = findViewById(R.id.tv_exam);
        tvAnswer = findViewById(R.id.tv_answer);
        llytNext = findViewById(R.id.llyt_next);
        llytAnswer = findViewById(R.id.llyt_answer);
        llytLeft = findViewById(R.id.llyt_left);
        llytRight = findViewById(R.id.llyt_right);
        ivAnswer = findViewById(R.id.iv_answer);
        tvNumber1 = findViewById(R.id.tv_number1);
        tvNumber2 = findViewById(R.id.tv_number2);
        tvNumber3 = findViewById(R.id.tv_number3);
        tvNumber4 = findViewById(R.id.tv_number4);
        tvDesc = findViewById(R.id.tv_desc);
        bannerContainer = this.findViewById(R.id.bannerContainer);
    }

    @Override
    protected void initData() {
        int screenWidth = preferences.getScreenWidth();
        // Integer division, so a width of 1081 gives 540.
        halfScreenWidth = screenWidth / 2;
        // llytLeft takes exactly the left half, while tvNumber3 and tvNumber4 get a left margin of
        // the same half width, so the subtrahend rows start at the screen midline.
        FrameLayout.LayoutParams lpLeft = new FrameLayout.LayoutParams(halfScreenWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
        llytLeft.setLayoutParams(lpLeft);
        LinearLayout.LayoutParams lpNumber3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpNumber3.setMargins(halfScreenWidth, 0, 0, 0);
        tvNumber3.setLayoutParams(lpNumber3);
        LinearLayout.LayoutParams lpNumber4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpNumber4.setMargins(halfScreenWidth, 0, 0, 0);
        tvNumber4.setLayoutParams(lpNumber4);

        String from = getIntent().getStringExtra("from");
        setTitle(from);
        // Only these three titles set limit. Any other title leaves it at 0, and
        // generateQuestion then keeps the previous numbers.
        switch (from) {
            case "5以内减法":
                limit = 5;
                break;
            case "10以内减法":
                limit = 10;
                break;
            case "20以内减法":
                limit = 20;
                break;
        }
        // Runs after limit is set, because generateQuestion picks its range from limit.
        generateQuestion();
    }

    /**
     * 出题
     */
    private void generateQuestion() {
        // Each range keeps subtrahend at or below minuend, so the difference is never negative.
        // For limit 5, floor(random*3)+3 gives a minuend of 3 to 5 and the subtrahend is 0 to 3.
        // For limit 10 the ranges are 5 to 10 and 0 to 5, and for limit 20 they are 10 to 20 and 0
        // to 10.
        switch (limit) {
            case 5:
                // 被减数
                minuend = (int) (Math.random() * 3) + 3;
                // 减数
                subtrahend = (int) (Math.random() * 4);
                break;
            case 10:
                // 被减数
                minuend = (int) (Math.random() * 6) + 5;
                // 减数
                subtrahend = (int) (Math.random() * 6);
                break;
            case 20:
                // 被减数
                minuend = (int) (Math.random() * 11) + 10;
                // 减数
                subtrahend = (int) (Math.random() * 11);
                break;
            default: break;
        }

        // The format resource receives the two numbers as strings, minuend first.
        String exam = String.format(getString(R.string.text_minus_exam), String.valueOf(minuend), String.valueOf(subtrahend));
        tvExam.setText(exam);
    }

    @Override
    protected void initLayout() {
        llytNext.setOnClickListener(this);
        llytAnswer.setOnClickListener(this);
        ivAnswer.setOnClickListener(this);
    }

    /**
     * 眨眼睛显示剩余数量
     */
    private void blinkView(View target) {
        // Alpha keyframes 1, 0, 1, 0, 1 over 3000 ms make the view blink twice and end fully
        // visible.
        ObjectAnimator fadeInOut = ObjectAnimator.ofFloat(target, "alpha", 1f, 0f, 1f, 0f, 1f);
        fadeInOut.setDuration(3000);
        fadeInOut.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Unlike slideAndFadeView, this puts subtrahend blank slots in front of the
                // remaining bars so the surviving bars keep their positions; for 5 - 2 the row
                // becomes two blanks then three bars.
                minuendMarks.setLength(0);
                for (int i = 0; i < subtrahend; i++) {
                    minuendMarks.append(" ")
                            .append("\u3000");
                }
                for (int i = 0; i < minuend - subtrahend; i++) {
                    minuendMarks.append("|")
                            .append("\u3000");
                }
                tvNumber2.setText(minuendMarks.toString());
                tvNumber4.setText("");
                // 显示提示信息
                showDescription();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        fadeInOut.start();
    }

    /**
     * 向左滑动并闪烁
     */
    private void slideAndFadeView(View target) {
        // Moves the view left by halfScreenWidth, the same width as its left margin, over 3000 ms,
        // then pulses alpha between 1 and 0.5 for another 3000 ms, so the end handler fires about
        // 6 seconds after the start.
        ObjectAnimator translateLeft = ObjectAnimator.ofFloat(target, "translationX", 0, -halfScreenWidth);
        ObjectAnimator fadeInOut = ObjectAnimator.ofFloat(target, "alpha", 1f, 0.5f, 1f, 0.5f, 1f);
        translateLeft.setDuration(3000);
        fadeInOut.setDuration(3000);
        AnimatorSet pushLeftFadeInOut = new AnimatorSet();
        pushLeftFadeInOut.playSequentially(translateLeft, fadeInOut);
        pushLeftFadeInOut.start();
        pushLeftFadeInOut.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The minuend row is redrawn with only minuend minus subtrahend marks, and the
                // subtrahend row is emptied and moved back for the next question. For 5 - 2, three
                // marks remain.
                minuendMarks.setLength(0);
                for (int i = 0; i < minuend - subtrahend; i++) {
                    minuendMarks.append("|")
                            .append("\u3000");
                }
                tvNumber2.setText(minuendMarks.toString());
                tvNumber4.setText("");
                target.setTranslationX(0);
                // 显示提示信息
                showDescription();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * 向左滑动并闪烁
     */
    private void slideInView(View target) {
        // A view animation moves only the drawing, not the view, and with fill-after off the view
        // snaps back to its place when the animation ends; blinkView then starts on the same view.
        TranslateAnimation animation = new TranslateAnimation(0, -halfScreenWidth, 0, 0);
        animation.setDuration(3000);
        animation.setFillAfter(false);
        animation.setFillBefore(true);
        target.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                blinkView(target);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Colors characters 6 to 9 of the hint text blue (the end index 10 is exclusive), so the
     * resource text needs at least 10 characters.
     */
    private void showDescription() {
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(getString(R.string.text_minus_desc));
        // 设置颜色
        ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.color_blue));
        spanBuilder.setSpan(fcs, 6, 10, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tvDesc.setText(spanBuilder);
        tvDesc.setVisibility(View.VISIBLE);
        // Fades the hint in from alpha 0 to 1 over 2000 ms.
        PropertyValuesHolder pvhBlink = PropertyValuesHolder.ofFloat("alpha", 0, 1f);
        ObjectAnimator.ofPropertyValuesHolder(tvDesc, pvhBlink)
                .setDuration(2000)
                .start();
        // 提示显示完毕，可继续下一题
        ready = true;
        // The flags are released as soon as the fade starts rather than when it ends, so llyt_next
        // already works during the 2000 ms fade.
        answering = false;
    }

    /**
     * 横竖屏切换事件
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Rotation changes the display width, so the banner is resized from
        // createBannerLayoutParams; with no banner nothing happens.
        super.onConfigurationChanged(newConfig);
        if (null != bannerView) {
            bannerView.setLayoutParams(createBannerLayoutParams());
        }
    }

    private UnifiedBannerView createBannerView() {
        // Any previous banner is detached and destroyed before the field is replaced, so at most
        // one banner sits in the container.
        if (null != bannerView) {
            bannerContainer.removeView(bannerView);
            bannerView.destroy();
        }
        bannerView = new UnifiedBannerView(this, "YOUR_APP_ID", "YOUR_POS_ID", this);
        // 刷新间隔30秒
        bannerView.setRefresh(30);
        bannerContainer.addView(bannerView, createBannerLayoutParams());
        return bannerView;
    }

    /**
     * 创建BannerView的LayoutParams
     */
    private FrameLayout.LayoutParams createBannerLayoutParams() {
        // 获得屏幕尺寸
        Point point = new Point();
        // Height is width / 6.4 rounded, so a width of 1080 px gives 168.75, which rounds to 169.
        getWindowManager().getDefaultDisplay().getSize(point);
        int screenWidth = point.x;
        return new FrameLayout.LayoutParams(screenWidth, Math.round(screenWidth / 6.4f));
    }

    @Override
    public void onNoAD(AdError adError) {
        // Only logs the error code and message; no new load is requested.
        String log = String.format(Locale.getDefault(), "onNoAD, error code: %d, error msg: %s",
                adError.getErrorCode(), adError.getErrorMsg());
        Log.i(TAG, log);
    }

    @Override
    public void onADClicked() {
        // Logs the clickUrl entry of the banner's extra map, or an empty string when there is no
        // map.
        Log.i(TAG, "onADClicked : " + (bannerView.getExt() != null ? bannerView.getExt().get("clickUrl") : ""));
    }

    @Override
    public void onADCloseOverlay() {
        Log.i(TAG, "onADCloseOverlay");
    }

    @Override
    public void onADClosed() {
        Log.i(TAG, "onADClosed");
    }

    @Override
    public void onADExposure() {
        Log.i(TAG, "onADExposure");
    }

    @Override
    public void onADLeftApplication() {
        Log.i(TAG, "onADLeftApplication");
    }

    @Override
    public void onADOpenOverlay() {
        Log.i(TAG, "onADOpenOverlay");
    }

    @Override
    public void onADReceive() {
        Log.i(TAG, "onADReceive");
    }
}
