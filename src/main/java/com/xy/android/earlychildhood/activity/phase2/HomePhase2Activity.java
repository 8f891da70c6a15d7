/*
 * Shows the second-phase home screen: a vertical list of nine exercise entries and, when
 * preferences allow, a banner ad in its container. onCreate looks up the views, then fills the
 * list, then creates and loads the banner. Each row tap opens the exercise screen for that index,
 * passing the matching title string. The banner is held in one field: createBannerView replaces
 * any earlier view, createBannerLayoutParams sizes it from the display width, and
 * onConfigurationChanged and onDestroy act on whatever banner the field holds at that moment.
 */
package com.xy.android.earlychildhood.activity.phase2;

import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;
import com.xy.android.earlychildhood.R;
import com.xy.android.earlychildhood.activity.phase2.module.AddActivity;
import com.xy.android.earlychildhood.activity.phase2.module.AddIn100Activity;
import com.xy.android.earlychildhood.activity.phase2.module.KnowZeroActivity;
import com.xy.android.earlychildhood.activity.phase2.module.MinusActivity;
import com.xy.android.earlychildhood.activity.phase2.module.MinusIn100Activity;
import com.xy.android.earlychildhood.adapter.RoundImageAdapter;
import com.xy.android.earlychildhood.base.BaseActivity;
import com.xy.android.earlychildhood.widget.DividerDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.brisarex.android.util.ActivityUtil;
import org.brisarex.android.util.LogUtil;

/**
 * 第二阶段首页
 */
public class HomePhase2Activity extends BaseActivity implements UnifiedBannerADListener {

    private static final String logTag = LogUtil.makeLogTag(HomePhase2Activity.class); // 日志标记
    private RecyclerView recyclerView; // 功能列表
    private RoundImageAdapter menuAdapter; // 功能列适配器
    private ViewGroup bannerContainer; // 横幅广告容器
    private UnifiedBannerView bannerView; // 横幅广告控件

    /**
     * Icons for the nine list rows, index-aligned with titleIds and with the cases in
     * onImageClick; each repeated icon serves the add row and the minus row of the same range.
     */
    private int[] iconIds = {
        R.drawable.ic_0,
        R.drawable.ic_5, R.drawable.ic_5,
        R.drawable.ic_10, R.drawable.ic_10,
        R.drawable.ic_20, R.drawable.ic_20,
        R.drawable.ic_100, R.drawable.ic_100
    }; // 图标ID集合

    /**
     * Row titles: index 0 is the zero lesson, then each range contributes an add entry at an odd
     * index and a minus entry at the following even index, e.g. 3 and 4 for the range of 10.
     */
    private int[] titleIds = {
        R.string.title_know_zero,
        R.string.title_add_within_5, R.string.title_minus_within_5,
        R.string.title_add_within_10, R.string.title_minus_within_10,
        R.string.title_add_within_20, R.string.title_minus_within_20,
        R.string.title_add_within_100, R.string.title_minus_within_100
    }; // 标题ID集合

    /**
     * 销毁横幅广告
     */
    private void destroyBanner() {
        // Empties the container first, then destroys the view and clears the field, so the null
        // checks in onConfigurationChanged and onDestroy skip it afterwards.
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
        // Hides the keyboard through the base class, then builds a fresh banner, which also
        // discards any previous one, and starts loading it.
        hideKeyboard();

        // 创建并加载横幅广告视图
        createBannerView().loadAD();
    }

    /**
     * 创建横幅广告视图
     */
    private UnifiedBannerView createBannerView() {
        // Only one banner lives in the container: an earlier view is detached and destroyed before
        // the field is reassigned.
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
        // Keeps a 6.4:1 width-to-height ratio, e.g. a 1080-pixel-wide display gives 1080 / 6.4 =
        // 168.75, rounded to 169.
        int height = Math.round(width / 6.4f);
        return new FrameLayout.LayoutParams(width, height);
    }

    @Override
    protected void initViews() {
        recyclerView = findViewById(R.id.recycler_homepage);
        bannerContainer = findViewById(R.id.bannerContainer);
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
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Recomputes the size from the current display width, so the banner keeps its ratio when
        // the width changes, e.g. after rotation.
        if (null != bannerView) {
            bannerView.setLayoutParams(createBannerLayoutParams());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, since every findViewById there reads it.
        setContentView(R.layout.activity_home_phase2);

        // 初始化视图
        initViews();

        // 初始化布局
        initLayout();

        // 初始化数据
        initData();

        // 显示广告
        if (preferences.isAdDisplay()) {
            // Loads only when preferences enable ads; otherwise bannerView stays null and the
            // later null checks skip it.
            createBannerView().loadAD();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the banner when the screen is destroyed; the field itself is not cleared here.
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

    @Override
    protected void initLayout() {
    }

    @Override
    protected void initData() {
        List<String> titles = new ArrayList<>();
        // Nine empty strings, one per entry of iconIds and titleIds; the row titles are handed
        // over separately through setTexts.
        for (int i = 0; i < 9; i++) {
            titles.add("");
        }

        menuAdapter = new RoundImageAdapter(context, titles, R.layout.layout_homepage_item2);
        menuAdapter.setImages(iconIds);
        menuAdapter.setTexts(titleIds);
        menuAdapter.setClickListener(new RoundImageAdapter.OnImageClickListener() {
            @Override
            public void onImageClick(int pos) {
                // Positions 1 to 6 reuse AddActivity and MinusActivity, and the title string is
                // the only argument that differs between their 5, 10 and 20 entries; the zero
                // lesson and the ranges of 100 open their own screens, and positions outside 0 to
                // 8 do nothing.
                switch (pos) {
                    case 0:
                        ActivityUtil.toActivity(context, KnowZeroActivity.class, getString(R.string.title_know_zero));
                        break;
                    case 1:
                        ActivityUtil.toActivity(context, AddActivity.class, getString(R.string.title_add_within_5));
                        break;
                    case 2:
                        ActivityUtil.toActivity(context, MinusActivity.class, getString(R.string.title_minus_within_5));
                        break;
                    case 3:
                        ActivityUtil.toActivity(context, AddActivity.class, getString(R.string.title_add_within_10));
                        break;
                    case 4:
                        ActivityUtil.toActivity(context, MinusActivity.class, getString(R.string.title_minus_within_10));
                        break;
                    case 5:
                        ActivityUtil.toActivity(context, AddActivity.class, getString(R.string.title_add_within_20));
                        break;
                    case 6:
                        ActivityUtil.toActivity(context, MinusActivity.class, getString(R.string.title_minus_within_20));
                        break;
                    case 7:
                        ActivityUtil.toActivity(context, AddIn100Activity.class, getString(R.string.title_add_within_100));
                        break;
                    case 8:
                        ActivityUtil.toActivity(context, MinusIn100Activity.class, getString(R.string.title_minus_within_100));
                        break;
                }
            }
        });

        // Vertical list with a divider between rows; the adapter is attached last, after the
        // layout manager and decoration are set.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerDecoration(this, LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(menuAdapter);
    }

}
