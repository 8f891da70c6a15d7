/*
 * Shows five addition exercises whose sums never exceed 100, each with a hidden answer that
 * appears when its icon is tapped, plus an optional banner ad. onCreate binds the views, draws
 * five exercises and wires the answer icons and the next layout to onClick. The operands stay in
 * fields so onClick can compute each sum when it is asked for, and tapping next redraws all five
 * and hides every answer again. The banner is built by createBannerView at full screen width and a
 * 6.4:1 ratio, resized on configuration changes and destroyed with the activity, while the ad
 * callbacks only log.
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
 * The activity is its own banner listener, so every banner created here reports its events to the
 * logging callbacks below.
 */
public class AddIn100Activity
        extends BaseActivity
        implements UnifiedBannerADListener {

    private static final String TAG = LogUtil.makeLogTag(AddIn100Activity.class);

    /**
     * Tapping this layout replaces all five exercises with new ones.
     */
    private LinearLayout nextLayout;
    /**
     * Each of the five rows has three views: examText shows the exercise, answerText shows the sum
     * once revealed, and answerIcon is the tap target shown in the answer's place until then.
     */
    private TextView examText1;
    private TextView answerText1;
    private ImageView answerIcon1;
    private TextView examText2;
    private TextView answerText2;
    private ImageView answerIcon2;
    private TextView examText3;
    private TextView answerText3;
    private ImageView answerIcon3;
    private TextView examText4;
    private TextView answerText4;
    private ImageView answerIcon4;
    private TextView examText5;
    private TextView answerText5;
    private ImageView answerIcon5;

    /**
     * The operands of each row are kept so that onClick can add them later; each pair is rewritten
     * together by its generateExam method.
     */
    private int firstOperand1;
    private int firstOperand2;
    private int firstOperand3;
    private int firstOperand4;
    private int firstOperand5;
    private int secondOperand1;
    private int secondOperand2;
    private int secondOperand3;
    private int secondOperand4;
    private int secondOperand5;

    /**
     * Holds at most one banner at a time, because createBannerView removes the old one before
     * adding a new one.
     */
    private ViewGroup bannerContainer;
    /**
     * Null until a banner is created, so it stays null when ads are turned off.
     */
    private UnifiedBannerView bannerView;

    /**
     * 释放资源
     */
    private void destroyBanner() {
        // 释放自定义的Banner广告控件
        bannerContainer.removeAllViews();
        // Nulling the field after destroy makes the null checks in createBannerView and onDestroy
        // skip a banner that is already released.
        if (null != bannerView) {
            bannerView.destroy();
            bannerView = null;
        }
    }

    /**
     * Hides the keyboard through BaseActivity, then replaces any current banner with a new one and
     * starts loading it.
     */
    private void loadBannerAd() {
        hideKeyboard();
        createBannerView().loadAD();
    }

    private void generateExam1() {
        // (int)(Math.random() * 100) gives 0 to 99 inclusive for each operand.
        firstOperand1 = (int)(Math.random() * 100);
        secondOperand1 = (int)(Math.random() * 100);
        // Only the second operand is redrawn until the sum is at most 100. Because the first is at
        // most 99, a second of 0 always passes, so the loop ends. Example: 70 and 45 sum to 115,
        // so 45 is redrawn, and a draw of 30 gives 100, which is kept.
        while (firstOperand1 + secondOperand1 > 100) {
            secondOperand1 = (int)(Math.random() * 100);
        }
        // The two operands, as strings, fill the placeholders of the text_add_exam format
        // resource.
        String exam = String.format(getString(R.string.text_add_exam), String.valueOf(firstOperand1),
                String.valueOf(secondOperand1));
        examText1.setText(exam);
    }

    /**
     * Same draw and bound as generateExam1, using row two's fields and text view.
     */
    private void generateExam2() {
        firstOperand2 = (int)(Math.random() * 100);
        secondOperand2 = (int)(Math.random() * 100);
        while (firstOperand2 + secondOperand2 > 100) {
            secondOperand2 = (int)(Math.random() * 100);
        }
        String exam = String.format(getString(R.string.text_add_exam), String.valueOf(firstOperand2),
                String.valueOf(secondOperand2));
        examText2.setText(exam);
    }

    /**
     * Same draw and bound as generateExam1, for row three.
     */
    private void generateExam3() {
        firstOperand3 = (int)(Math.random() * 100);
        secondOperand3 = (int)(Math.random() * 100);
        while (firstOperand3 + secondOperand3 > 100) {
            secondOperand3 = (int)(Math.random() * 100);
        }
        String exam = String.format(getString(R.string.text_add_exam), String.valueOf(firstOperand3),
                String.valueOf(secondOperand3));
        examText3.setText(exam);
    }

    /**
     * Same draw and bound as generateExam1, for row four.
     */
    private void generateExam4() {
        firstOperand4 = (int)(Math.random() * 100);
        secondOperand4 = (int)(Math.random() * 100);
        while (firstOperand4 + secondOperand4 > 100) {
            secondOperand4 = (int)(Math.random() * 100);
        }
        String exam = String.format(getString(R.string.text_add_exam), String.valueOf(firstOperand4),
                String.valueOf(secondOperand4));
        examText4.setText(exam);
    }

    /**
     * Same draw and bound as generateExam1, for row five.
     */
    private void generateExam5() {
        firstOperand5 = (int)(Math.random() * 100);
        secondOperand5 = (int)(Math.random() * 100);
        while (firstOperand5 + secondOperand5 > 100) {
            secondOperand5 = (int)(Math.random() * 100);
        }
        String exam = String.format(getString(R.string.text_add_exam), String.valueOf(firstOperand5),
                String.valueOf(secondOperand5));
        examText5.setText(exam);
    }

    /**
     * Removes and destroys any previous banner first, so repeated calls never stack banners in the
     * container. The caller still has to call loadAD on the returned view.
     */
    private UnifiedBannerView createBannerView() {
        if (bannerView != null) {
            bannerContainer.removeView(bannerView);
            bannerView.destroy();
        }
        bannerView = new UnifiedBannerView(this, "APP_ID_PLACEHOLDER",
                "POS_ID_PLACEHOLDER", this);
        // Sets the banner's refresh interval to 30.
        bannerView.setRefresh(30);
        bannerContainer.addView(bannerView,
                createBannerLayoutParams());
        return bannerView;
    }

    private FrameLayout.LayoutParams createBannerLayoutParams() {
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        // The height is the width divided by 6.4 and rounded. A 1080-pixel-wide screen gives
        // 168.75, so the banner is 1080 by 169.
        return new FrameLayout.LayoutParams(point.x, Math.round(point.x / 6.4f));
    }

    @Override
    protected void initViews() {
        nextLayout = findViewById(R.id.llyt_next);
        examText1 = findViewById(R.id.tv_exam1);
        answerText1 = findViewById(R.id.tv_answer1);
        answerIcon1 = findViewById(R.id.iv_answer1);
        examText2 = findViewById(R.id.tv_exam2);
        answerText2 = findViewById(R.id.tv_answer2);
        answerIcon2 = findViewById(R.id.iv_answer2);
        examText3 = findViewById(R.id.tv_exam3);
        answerText3 = findViewById(R.id.tv_answer3);
        answerIcon3 = findViewById(R.id.iv_answer3);
        examText4 = findViewById(R.id.tv_exam4);
        answerText4 = findViewById(R.id.tv_answer4);
        answerIcon4 = findViewById(R.id.iv_answer4);
        examText5 = findViewById(R.id.tv_exam5);
        answerText5 = findViewById(R.id.tv_answer5);
        answerIcon5 = findViewById(R.id.iv_answer5);
        bannerContainer = findViewById(R.id.bannerContainer);
    }

    @Override
    public void onADClicked() {
        // Logs the click URL from the banner's extra map when that map exists, and an empty string
        // otherwise.
        Log.i(TAG, "onADClicked : "
                + (bannerView.getExt() != null ?
                bannerView.getExt().get("clickUrl")
                : ""));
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_answer1 :
                // The sum is built from the stored operands at tap time, so it is always 0 to 100.
                // Making the icon INVISIBLE rather than GONE keeps its space in the layout, so the
                // row does not shift.
                int answer1 = firstOperand1 + secondOperand1;
                answerText1.setText(String.valueOf(answer1));
                answerText1.setVisibility(View.VISIBLE);
                answerIcon1.setVisibility(View.INVISIBLE);
                break;
            case R.id.iv_answer2 :
                int answer2 = firstOperand2 + secondOperand2;
                answerText2.setText(String.valueOf(answer2));
                answerText2.setVisibility(View.VISIBLE);
                answerIcon2.setVisibility(View.INVISIBLE);
                break;
            case R.id.iv_answer3 :
                int answer3 = firstOperand3 + secondOperand3;
                answerText3.setText(String.valueOf(answer3));
                answerText3.setVisibility(View.VISIBLE);
                answerIcon3.setVisibility(View.INVISIBLE);
                break;
            case R.id.iv_answer4 :
                int answer4 = firstOperand4 + secondOperand4;
                answerText4.setText(String.valueOf(answer4));
                answerText4.setVisibility(View.VISIBLE);
                answerIcon4.setVisibility(View.INVISIBLE);
                break;
            case R.id.iv_answer5 :
                int answer5 = firstOperand5 + secondOperand5;
                answerText5.setText(String.valueOf(answer5));
                answerText5.setVisibility(View.VISIBLE);
                answerIcon5.setVisibility(View.INVISIBLE);
                break;
            // Redraws every row and puts each icon back over a hidden answer, so no sum from the
            // old exercises stays on screen.
            case R.id.llyt_next:
                generateExam1();
                generateExam2();
                generateExam3();
                generateExam4();
                generateExam5();
                answerText1.setVisibility(View.INVISIBLE);
                answerIcon1.setVisibility(View.VISIBLE);
                answerText2.setVisibility(View.INVISIBLE);
                answerIcon2.setVisibility(View.VISIBLE);
                answerText3.setVisibility(View.INVISIBLE);
                answerIcon3.setVisibility(View.VISIBLE);
                answerText4.setVisibility(View.INVISIBLE);
                answerIcon4.setVisibility(View.VISIBLE);
                answerText5.setVisibility(View.INVISIBLE);
                answerIcon5.setVisibility(View.VISIBLE);
                break;

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (bannerView != null) {
            bannerView.setLayoutParams(createBannerLayoutParams());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_in100);
        // The order matters: views must be bound before initData fills the exercise texts and
        // before initLayout attaches listeners to them.
        initViews();
        initData();
        initLayout();
        // preferences comes from BaseActivity. When ads are off, no banner is created and
        // bannerView stays null, which every later null check allows for.
        if (preferences.isAdDisplay()) {
            createBannerView().loadAD();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != bannerView) {
            bannerView.destroy();
        }
    }


    @Override
    public void onNoAD(AdError error) {
        // Formats the SDK's error code and message with the default locale, for the log only.
        String log = String.format(
                Locale.getDefault(), "onNoAD, error code: %d, error msg: %s",
                error.getErrorCode(),
                error.getErrorMsg());
        Log.i(TAG, log);
    }

    @Override
    protected void initData() {
        // Uses the "from" intent extra as the title, then draws the first set of five exercises.
        setTitle(getIntent().getStringExtra("from"));
        generateExam1();
        generateExam2();
        generateExam3();
        generateExam4();
        generateExam5();
    }

    @Override
    protected void initLayout() {
        nextLayout.setOnClickListener(this);
        answerIcon1.setOnClickListener(this);
        answerIcon2.setOnClickListener(this);
        answerIcon3.setOnClickListener(this);
        answerIcon4.setOnClickListener(this);
        answerIcon5.setOnClickListener(this);
    }
}
