/*
 * Shows five separate subtraction questions with numbers below 100, each with its own reveal
 * button. initData and llyt_next both call the five generator methods, which store each pair in
 * its own fields and write the question text. Tapping iv_answer1 to iv_answer5 shows that
 * question's difference in place of its button. A banner ad is loaded when preferences allow,
 * resized on configuration changes and destroyed with the activity.
 */
package com.xy.android.earlychildhood.activity.phase2.module;

import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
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

import org.brisarex.android.util.LogUtil;

/**
 * 100以内减法
 */
public class MinusIn100Activity extends BaseActivity implements UnifiedBannerADListener {
    private static final String TAG = LogUtil.makeLogTag(MinusIn100Activity.class);

    // View
    private LinearLayout llytNext;// 下一题
    private TextView tvExam1;
    private TextView tvAnswer1;// 答案
    private ImageView ivAnswer1;
    private TextView tvExam2;
    private TextView tvAnswer2;
    private ImageView ivAnswer2;
    private TextView tvExam3;
    private TextView tvAnswer3;
    private ImageView ivAnswer3;
    private TextView tvExam4;
    private TextView tvAnswer4;
    private ImageView ivAnswer4;
    private TextView tvExam5;
    private TextView tvAnswer5;
    private ImageView ivAnswer5;

    // 减法试题
    private int minuend1;
    /**
     * Each minuendN and subtrahendN pair belongs to question row N and is read only by the
     * matching iv_answerN branch of onClick.
     */
    private int minuend2;
    private int minuend3;
    private int minuend4;
    private int minuend5;
    private int subtrahend1;
    private int subtrahend2;
    private int subtrahend3;
    private int subtrahend4;
    private int subtrahend5;

    // AD
    private ViewGroup bannerContainer;
    private UnifiedBannerView bannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_minus_in100);
        initViews();
        initData();
        initLayout();
        // The banner exists only when ads are enabled; otherwise bannerView stays null and the
        // lifecycle methods skip it.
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
        int id = v.getId();
        // llyt_next regenerates all five questions at once, and every other click is routed by id
        // to a single answer button.
        if (R.id.llyt_next == id) {
            // 重新出题
            generateQuestion1();
            generateQuestion2();
            generateQuestion3();
            generateQuestion4();
            generateQuestion5();

            // Hides each answer and shows its button again; otherwise answers from the previous
            // set would stay visible next to the new questions.
            tvAnswer1.setVisibility(View.INVISIBLE);
            ivAnswer1.setVisibility(View.VISIBLE);
            tvAnswer2.setVisibility(View.INVISIBLE);
            ivAnswer2.setVisibility(View.VISIBLE);
            tvAnswer3.setVisibility(View.INVISIBLE);
            ivAnswer3.setVisibility(View.VISIBLE);
            tvAnswer4.setVisibility(View.INVISIBLE);
            ivAnswer4.setVisibility(View.VISIBLE);
            tvAnswer5.setVisibility(View.INVISIBLE);
            ivAnswer5.setVisibility(View.VISIBLE);
        } else {
            int answer;
            // An id that matches no case leaves every row unchanged.
            switch (v.getId()) {
                case R.id.iv_answer1:
                    // Never negative, because generateQuestion1 redraws subtrahend1 until it is at
                    // or below minuend1.
                    answer = minuend1 - subtrahend1;
                    tvAnswer1.setText(String.valueOf(answer));
                    tvAnswer1.setVisibility(View.VISIBLE);
                    ivAnswer1.setVisibility(View.INVISIBLE);
                    break;
                case R.id.iv_answer2:
                    answer = minuend2 - subtrahend2;
                    tvAnswer2.setText(String.valueOf(answer));
                    tvAnswer2.setVisibility(View.VISIBLE);
                    ivAnswer2.setVisibility(View.INVISIBLE);
                    break;
                case R.id.iv_answer3:
                    answer = minuend3 - subtrahend3;
                    tvAnswer3.setText(String.valueOf(answer));
                    tvAnswer3.setVisibility(View.VISIBLE);
                    ivAnswer3.setVisibility(View.INVISIBLE);
                    break;
                case R.id.iv_answer4:
                    answer = minuend4 - subtrahend4;
                    tvAnswer4.setText(String.valueOf(answer));
                    tvAnswer4.setVisibility(View.VISIBLE);
                    ivAnswer4.setVisibility(View.INVISIBLE);
                    break;
                case R.id.iv_answer5:
                    answer = minuend5 - subtrahend5;
                    tvAnswer5.setText(String.valueOf(answer));
                    tvAnswer5.setVisibility(View.VISIBLE);
                    ivAnswer5.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    }

    private void destroyBanner() {
        // Removes all container children, destroys the banner and clears the field so a later
        // createBannerView starts from nothing.
        bannerContainer.removeAllViews();
        if (null != bannerView) {
            bannerView.destroy();
            bannerView = null;
        }
    }

    private void initAd() {
        // Same sequence as in onCreate: build a fresh banner, then request an ad.
        hideKeyboard();
        // 创建展示BannerView
        UnifiedBannerView bv = createBannerView();
        // 拉取广告
        bv.loadAD();
    }

    @Override
    protected void initViews() {
        llytNext = findViewById(R.id.llyt_next);
        tvExam1 = findViewById(R.id.tv_exam1);
        tvAnswer1 = findViewById(R.id.tv_answer1);
        ivAnswer1 = findViewById(R.id.iv_answer1);
        tvExam2 = findViewById(R.id.tv_exam2);
        tvAnswer2 = findViewById(R.id.tv_answer2);
        ivAnswer2 = findViewById(R.id.iv_answer2);
        tvExam3 = findViewById(R.id.tv_exam3);
        tvAnswer3 = findViewById(R.id.tv_answer3);
        ivAnswer3 = findViewById(R.id.iv_answer3);
        tvExam4 = findViewById(R.id.tv_exam4);
        tvAnswer4 = findViewById(R.id.tv_answer4);
        ivAnswer4 = findViewById(R.id.iv_answer4);
        tvExam5 = findViewById(R.id.tv_exam5);
        tvAnswer5 = findViewById(R.id.tv_answer5);
        ivAnswer5 = findViewById(R.id.iv_answer5);
        bannerContainer = this.findViewById(R.id.bannerContainer);
    }

    @Override
    protected void initData() {
        // The title comes straight from the "from" extra; the number range here is fixed, so the
        // extra does not affect the questions.
        setTitle(getIntent().getStringExtra("from"));
        // Runs after initViews, since each generator writes its text into an exam view found
        // there.
        generateQuestion1();
        generateQuestion2();
        generateQuestion3();
        generateQuestion4();
        generateQuestion5();
    }

    /**
     * 出题
     */
    private void generateQuestion1() {
        // 被减数
        minuend1 = (int) (Math.random() * 100);
        // 减数
        subtrahend1 = (int) (Math.random() * 100);
        // 重新出题，直至不出现负数
        while (minuend1 - subtrahend1 < 0) {
            // Only the subtrahend is redrawn, so minuend1 keeps its first value in 0 to 99 and
            // subtrahend1 ends up uniform in 0 to minuend1. When minuend1 is 0, the loop runs
            // until a draw of exactly 0, which takes about 100 tries on average.
            subtrahend1 = (int) (Math.random() * 100);
        }
        // Fills the shared exam format with the minuend first, then the subtrahend, both as
        // strings.
        String exam = String.format(getString(R.string.text_minus_exam), String.valueOf(minuend1), String.valueOf(subtrahend1));
        tvExam1.setText(exam);
    }

    /**
     * 出题
     */
    private void generateQuestion2() {
        // 被减数
        minuend2 = (int) (Math.random() * 100);
        // 减数
        subtrahend2 = (int) (Math.random() * 100);
        // 重新出题，直至不出现负数
        while (minuend2 - subtrahend2 < 0) {
            // Same rejection loop as question 1: with minuend2 = 40, a draw from 0 to 40 is
            // accepted and a draw from 41 to 99 is retried.
            subtrahend2 = (int) (Math.random() * 100);
        }
        String exam = String.format(getString(R.string.text_minus_exam), String.valueOf(minuend2), String.valueOf(subtrahend2));
        tvExam2.setText(exam);
    }

    /**
     * 出题
     */
    private void generateQuestion3() {
        // 被减数
        minuend3 = (int) (Math.random() * 100);
        // 减数
        subtrahend3 = (int) (Math.random() * 100);
        // 重新出题，直至不出现负数
        while (minuend3 - subtrahend3 < 0) {
            // Keeps redrawing until subtrahend3 is at or below minuend3.
            subtrahend3 = (int) (Math.random() * 100);
        }
        String exam = String.format(getString(R.string.text_minus_exam), String.valueOf(minuend3), String.valueOf(subtrahend3));
        tvExam3.setText(exam);
    }

    /**
     * 出题
     */
    private void generateQuestion4() {
        // 被减数
        minuend4 = (int) (Math.random() * 100);
        // 减数
        subtrahend4 = (int) (Math.random() * 100);
        // 重新出题，直至不出现负数
        while (minuend4 - subtrahend4 < 0) {
            // Keeps redrawing until subtrahend4 is at or below minuend4.
            subtrahend4 = (int) (Math.random() * 100);
        }
        String exam = String.format(getString(R.string.text_minus_exam), String.valueOf(minuend4), String.valueOf(subtrahend4));
        tvExam4.setText(exam);
    }

    /**
     * 出题
     */
    private void generateQuestion5() {
        // 被减数
        minuend5 = (int) (Math.random() * 100);
        // 减数
        subtrahend5 = (int) (Math.random() * 100);
        // 重新出题，直至不出现负数
        while (minuend5 - subtrahend5 < 0) {
            // Keeps redrawing until subtrahend5 is at or below minuend5.
            subtrahend5 = (int) (Math.random() * 100);
        }
        String exam = String.format(getString(R.string.text_minus_exam), String.valueOf(minuend5), String.valueOf(subtrahend5));
        tvExam5.setText(exam);
    }

    @Override
    protected void initLayout() {
        // Registers llyt_next and all five answer buttons on this activity, and onClick tells them
        // apart by view id.
        llytNext.setOnClickListener(this);
        ivAnswer1.setOnClickListener(this);
        ivAnswer2.setOnClickListener(this);
        ivAnswer3.setOnClickListener(this);
        ivAnswer4.setOnClickListener(this);
        ivAnswer5.setOnClickListener(this);
    }

    /**
     * 横竖屏切换事件
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Rotation changes the display width, so an existing banner is given new layout params.
        super.onConfigurationChanged(newConfig);
        if (null != bannerView) {
            bannerView.setLayoutParams(createBannerLayoutParams());
        }
    }

    private UnifiedBannerView createBannerView() {
        // Detaches and destroys any previous banner first, so only one is ever in the container.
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
        // Width comes from the default display and the height is width / 6.4 rounded, so a width
        // of 720 px gives 112.5, which rounds to 113.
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
