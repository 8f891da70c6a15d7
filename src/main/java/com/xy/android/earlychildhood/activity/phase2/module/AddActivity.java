/*
 * Runs one addition exercise whose sum stays within 5, 10 or 20, the limit being chosen from the
 * title string the screen is started with. generateQuestion draws two operands and shows the
 * question. Tapping the answer area spins each operand's text once per unit, adding a mark per
 * turn, and when both spins end showDescription fades in an explanation and unlocks the next
 * question. Tapping the answer image reveals the sum at once, and tapping next clears the board
 * and draws a new question unless a run is still in progress. The four flags coordinate these taps
 * with the animation callbacks; a banner ad is created when preferences allow and resized on
 * configuration changes.
 */
package com.xy.android.earlychildhood.activity.phase2.module;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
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
import org.brisarex.android.util.DensityUtil;
import org.brisarex.android.util.LogUtil;

/**
 * 5 | 10 | 20 以内加法计算
 */
public class AddActivity extends BaseActivity implements UnifiedBannerADListener {

    private static final String logTag = LogUtil.makeLogTag(AddActivity.class); // 日志标记
    private TextView examText; // 题目
    private TextView answerText; // 答案
    private LinearLayout answerLayout; // 答案布局
    private LinearLayout nextLayout; // 下一题布局
    private ImageView answerImage; // 答案图像
    private TextView number1Text; // 数字1
    private TextView number2Text; // 数字2
    private TextView number3Text; // 数字3
    private TextView number4Text; // 数字4
    private TextView descText; // 描述
    private ViewGroup bannerContainer; // 横幅广告容器
    private UnifiedBannerView bannerView; // 横幅广告控件

    /**
     * Stays 0 if the title matches none of the three literals in initData, in which case
     * generateQuestion leaves both operands unchanged.
     */
    private int limit; // 限制范围：5 | 10 | 20
    private int firstNumber; // 第一个数字
    private int secondNumber; // 第二个数字
    /**
     * Accumulate one mark per completed rotation and are written into number2Text and number4Text,
     * so once an animation ends its mark count equals the operand.
     */
    private final StringBuffer firstMarksBuilder = new StringBuffer();   // 第一个数字的标记文字构建
    private final StringBuffer secondMarksBuilder = new StringBuffer();   // 第二个数字的标记文字构建
    /**
     * Each is set true by its animation's end callback, or directly when the operand is 0;
     * showDescription waits for both.
     */
    private boolean anim1Finished = false; // 第一个动画是否完成
    private boolean anim2Finished = false; // 第二个动画是否执行完成
    /**
     * True from an answer-area tap until showDescription runs; it blocks a second animation run
     * from starting meanwhile.
     */
    private boolean showingAnswer = false; // 是否显示答案
    /**
     * Starts true so the first next tap works; it is cleared for the length of an animation run,
     * and next is refused until it is set again.
     */
    private boolean readyForNext = true; // 是否准备好进行下一步（下一题或再次显示答案）

    /**
     * 显示解题描述
     */
    private void showDescription() {
        // Both end callbacks call this; only the later of the two passes this check, so the
        // description appears once per run.
        if (!anim1Finished || !anim2Finished) return;

        // Picks one of four texts by which operands are zero; the spans color the characters at
        // indices 6 to 9 (end index 10 is exclusive) and, when both operands are nonzero, also 11
        // to 14.
        if (firstNumber == 0 && secondNumber == 0) {
            descText.setText(R.string.text_add_zero_desc);
        } else if (firstNumber == 0 && secondNumber != 0) {
            SpannableStringBuilder builder = new SpannableStringBuilder(getString(R.string.text_add_red_desc));
            builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_red)),
                6, 10, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            descText.setText(builder);
        } else if (firstNumber != 0 && secondNumber == 0) {
            SpannableStringBuilder builder = new SpannableStringBuilder(getString(R.string.text_add_blue_desc));
            builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_blue)),
                6, 10, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            descText.setText(builder);
        } else {
            SpannableStringBuilder builder = new SpannableStringBuilder(getString(R.string.text_add_desc));
            builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_blue)),
                6, 10, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_red)),
                11, 15, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            descText.setText(builder);
        }
        descText.setVisibility(View.VISIBLE);

        // 动画显示描述文字
        PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
        ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(descText, pvhAlpha);
        // Fades the description in over 2000 ms; the flags below are reset at once, not when the
        // fade ends, so next is accepted during the fade.
        anim.setDuration(2000);
        anim.start();

        readyForNext = true;
        showingAnswer = false;
    }

    /**
     * 销毁横幅广告
     */
    private void destroyBanner() {
        // Empties the container, then destroys the banner and clears the field so later null
        // checks skip it.
        bannerContainer.removeAllViews();
        if (null != bannerView) {
            bannerView.destroy();
            bannerView = null;
        }
    }

    /**
     * 重新加载广告
     */
    private void reloadAd() {
        hideKeyboard();

        // 创建并加载横幅广告视图
        createBannerView().loadAD();
    }

    /**
     * 随机生成算题
     */
    private void generateQuestion() {
        // The operand ranges keep the sum within the limit: for 5, 0..3 plus 0..2 gives at most 5;
        // for 10, 0..5 plus 0..5 gives at most 10; for 20, 0..10 plus 0..10 gives at most 20.
        // Math.random() is below 1, so the truncated value never reaches the multiplier.
        if (5 == limit) {
            firstNumber = (int) (Math.random() * 4);
            secondNumber = (int) (Math.random() * 3);
        } else if (10 == limit) {
            firstNumber = (int) (Math.random() * 6);
            secondNumber = (int) (Math.random() * 6);
        } else if (20 == limit) {
            firstNumber = (int) (Math.random() * 11);
            secondNumber = (int) (Math.random() * 11);
        }

        // The question template receives both operands as strings.
        String question = String.format(getString(R.string.text_add_exam), String.valueOf(firstNumber), String.valueOf(secondNumber));
        examText.setText(question);
    }

    /**
     * 创建横幅广告视图
     */
    private UnifiedBannerView createBannerView() {
        // An earlier banner is detached and destroyed first, so the container never holds two.
        if (null != bannerView) {
            bannerContainer.removeView(bannerView);
            bannerView.destroy();
        }

        // 初始化 Banner
        bannerView =
            new UnifiedBannerView(this, "YOUR_APP_ID", "YOUR_BANNER_POS_ID", this);

        // 设置轮播间隔
        bannerView.setRefresh(30);

        // 添加广告视图
        bannerContainer.addView(bannerView, createBannerLayoutParams());

        return bannerView;
    }

    /**
     * 创建横幅布局参数
     */
    private FrameLayout.LayoutParams createBannerLayoutParams() {
        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        int width = screenSize.x;
        // Height is the width divided by 6.4, e.g. 720 pixels wide gives 112.5, rounded to 113.
        int height = Math.round(width / 6.4f);
        return new FrameLayout.LayoutParams(width, height);
    }

    /**
     * 动画显示第一个数字
     */
    private void animateFirstNumber(View view, int repeat) {
        // 获取相关属性
        PropertyValuesHolder pvhRotation = PropertyValuesHolder.ofFloat("rotation", 0f, 360f);

        // 获取动画实例
        ObjectAnimator anim =
            ObjectAnimator.ofPropertyValuesHolder(view, pvhRotation);
        anim.setDuration(2000);
        // The rotation pivots 10 dp right and 25 dp down from the view's top-left corner.
        view.setPivotX(DensityUtil.dp2px(context, 10));
        view.setPivotY(DensityUtil.dp2px(context, 25));
        // A repeat count of repeat - 1 gives repeat full turns of 2000 ms each: for 3, the repeat
        // callback fires twice and the end callback once, adding three marks over 6 seconds.
        // Callers pass only positive values.
        anim.setRepeatCount(repeat - 1);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The last turn adds its mark here, then marks the first operand done and tries to
                // show the description.
                firstMarksBuilder.append("|").append("\u3000");
                number2Text.setText(firstMarksBuilder.toString());
                anim1Finished = true;
                showDescription();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // Each turn before the last adds a bar and an ideographic space to the marks text.
                firstMarksBuilder.append("|").append("\u3000");
                number2Text.setText(firstMarksBuilder.toString());
            }
        });

        // 执行动画
        anim.start();
    }

    /**
     * 动画显示第二个数字
     */
    private void animateSecondNumber(View view, int repeat) {
        // 获取相关属性
        PropertyValuesHolder pvhRotation = PropertyValuesHolder.ofFloat("rotation", 0f, 360f);

        // 获取动画实例
        ObjectAnimator anim =
            ObjectAnimator.ofPropertyValuesHolder(view, pvhRotation);
        anim.setDuration(2000);
        view.setPivotX(DensityUtil.dp2px(context, 10));
        view.setPivotY(DensityUtil.dp2px(context, 25));
        // Same timing as the first operand; both animations run at once, so the larger operand
        // decides when the description appears.
        anim.setRepeatCount(repeat - 1);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                secondMarksBuilder.append("|").append("\u3000");
                number4Text.setText(secondMarksBuilder.toString());
                // Records that the second operand is done; showDescription goes on only if the
                // first is done as well.
                anim2Finished = true;
                showDescription();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // Adds the mark for each turn before the last one.
                secondMarksBuilder.append("|").append("\u3000");
                number4Text.setText(secondMarksBuilder.toString());
            }
        });

        // 执行动画
        anim.start();
    }

    @Override
    protected void initViews() {
        // Must run after setContentView, since every lookup reads the activity_add layout.
        examText = findViewById(R.id.tv_exam);
        answerText = findViewById(R.id.tv_answer);
        nextLayout = findViewById(R.id.llyt_next);
        answerLayout = findViewById(R.id.llyt_answer);
        answerImage = findViewById(R.id.iv_answer);
        number1Text = findViewById(R.id.tv_number1);
        number2Text = findViewById(R.id.tv_number2);
        number3Text = findViewById(R.id.tv_number3);
        number4Text = findViewById(R.id.tv_number4);
        descText = findViewById(R.id.tv_desc);
        bannerContainer = findViewById(R.id.bannerContainer);
    }

    @Override
    protected void initLayout() {
        // The activity itself handles all three taps in onClick.
        nextLayout.setOnClickListener(this);
        answerLayout.setOnClickListener(this);
        answerImage.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The same extra sets the screen title and selects the limit.
        String title = getIntent().getStringExtra("from");
        setTitle(title);

        // A String switch compares with equals, so only these three exact titles set a limit; any
        // other leaves limit at 0.
        switch (title) {
            case "5以内加法":
                limit = 5;
                break;
            case "10以内加法":
                limit = 10;
                break;
            case "20以内加法":
                limit = 20;
                break;
        }

        // 随机生成计算题目
        generateQuestion();
    }

    @Override
    public void onADClicked() {
        // getExt may return null, in which case an empty string is logged in place of the click
        // URL.
        Log.i(logTag, "onADClicked : " + (null != bannerView.getExt() ? bannerView.getExt().get("clickUrl") : ""));
    }

    @Override
    public void onADCloseOverlay() {
        Log.i(logTag, "onADCloseOverlay");
    }

    @Override
    public void onADClosed() {
        Log.i(logTag, "onADClosed");
    }

    @Override
    public void onADExposure() {
        Log.i(logTag, "onADExposure");
    }

    @Override
    public void onADLeftApplication() {
        Log.i(logTag, "onADLeftApplication");
    }

    @Override
    public void onADOpenOverlay() {
        Log.i(logTag, "onADOpenOverlay");
    }

    @Override
    public void onADReceive() {
        Log.i(logTag, "onADReceive");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llyt_next:
                // 生成下一题
                if (readyForNext) {
                    generateQuestion();
                } else {
                    Dialog.showMessage(context, R.string.toast_answering, 2000);
                    return;
                }

                // 清除答案和描述
                answerText.setVisibility(View.INVISIBLE);
                // The answer is hidden and the image that reveals it is shown again for the new
                // question.
                answerImage.setVisibility(View.VISIBLE);
                descText.setVisibility(View.INVISIBLE);

                // 清除动画相关内容
                firstMarksBuilder.setLength(0);
                // The marks and operand texts are cleared so the next answer run starts from an
                // empty board.
                secondMarksBuilder.setLength(0);
                number1Text.setText("");
                number2Text.setText("");
                number3Text.setText("");
                number4Text.setText("");
                break;
            case R.id.llyt_answer:
                // Ignores taps while a run is animating.
                if (showingAnswer) return;

                // 设置相关状态
                readyForNext = false;
                // Both completion flags start false so showDescription waits for this run's
                // animations.
                showingAnswer = true;
                anim1Finished = false;
                anim2Finished = false;

                // Hides any description left from an earlier run.
                descText.setVisibility(View.INVISIBLE);
                // 显示第一个数字
                number1Text.setText(firstNumber + "");
                // 清除第一个数字的标记区域
                number2Text.setText("");
                // 清除文本
                firstMarksBuilder.setLength(0);
                // 执行第一个数的动画
                if (firstNumber > 0) {
                    // Spins the first operand's text firstNumber times; a zero operand has no
                    // animation and counts as finished at once.
                    animateFirstNumber(number1Text, firstNumber);
                } else {
                    anim1Finished = true;
                }

                // 显示第二个数字
                number3Text.setText(secondNumber + "");
                // 清除第二个数字的标记区域
                number4Text.setText("");
                // 清除文本
                secondMarksBuilder.setLength(0);
                // 执行第二个数的动画
                if (secondNumber > 0) {
                    // Spins the second operand's text secondNumber times; a zero operand counts as
                    // finished at once.
                    animateSecondNumber(number3Text, secondNumber);
                } else {
                    anim2Finished = true;
                }

                // With both operands zero no end callback will fire, so the description is shown
                // here directly; if only one is zero, the other's end callback shows it.
                if (firstNumber == 0 && secondNumber == 0) {
                    anim1Finished = true;
                    anim2Finished = true;
                    showDescription();
                }
                break;
            case R.id.iv_answer:
                // 显示答案
                int answer = firstNumber + secondNumber;
                // Reveals the sum right away, whether or not an animation run has happened.
                answerText.setText(String.valueOf(answer));
                answerText.setVisibility(View.VISIBLE);
                answerImage.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (null != bannerView) {
            // Recomputes the banner size from the current display width so its ratio holds after a
            // width change.
            bannerView.setLayoutParams(createBannerLayoutParams());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are looked up before initData, since generateQuestion writes examText; the click
        // listeners are attached last.
        setContentView(R.layout.activity_add);

        // 初始化视图
        initViews();

        // 初始化数据
        initData();

        // 初始化布局
        initLayout();

        // 显示广告
        if (preferences.isAdDisplay()) {
            // Loads only when preferences enable ads; otherwise bannerView stays null and later
            // null checks skip it.
            createBannerView().loadAD();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the banner when the screen is destroyed; the field itself is not cleared.
        if (null != bannerView) {
            bannerView.destroy();
        }
    }

    @Override
    public void onNoAD(AdError adError) {
        // Logs the SDK's numeric error code and message together on one line.
        String msg = String.format(
            Locale.getDefault(), "onNoAD, error code: %d, error msg: %s",
            adError.getErrorCode(), adError.getErrorMsg()
        );
        Log.i(logTag, msg);
    }

}
