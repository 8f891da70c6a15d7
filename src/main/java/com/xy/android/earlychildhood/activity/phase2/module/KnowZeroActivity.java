/*
 * Shows the activity_know_zero layout with an optional banner ad, and its own code handles no taps
 * or data. onCreate binds the banner container and, when ads are enabled in preferences, creates
 * and loads a banner at full screen width and a 6.4:1 ratio. The banner is resized on
 * configuration changes and destroyed with the activity, and the ad callbacks only log.
 */
package com.xy.android.earlychildhood.activity.phase2.module;

import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;
import com.xy.android.earlychildhood.R;
import com.xy.android.earlychildhood.base.BaseActivity;

import java.util.Locale;

import org.brisarex.android.util.LogUtil;

public class KnowZeroActivity
        extends BaseActivity
        implements UnifiedBannerADListener {

    private static final String TAG = LogUtil.makeLogTag(KnowZeroActivity.class);

    private ViewGroup bannerContainer;

    private UnifiedBannerView bannerView;

    /**
     * 释放资源
     */
    private void destroyBanner() {
        // 释放自定义的Banner广告控件
        bannerContainer.removeAllViews();
        // Nulling the field after destroy makes createBannerView and onDestroy skip a banner that
        // is already released.
        if (null != bannerView) {
            bannerView.destroy();
            bannerView = null;
        }
    }

    /**
     * Hides the keyboard through BaseActivity, then replaces any current banner with a new one and
     * loads it.
     */
    private void loadBannerAd() {
        hideKeyboard();
        createBannerView().loadAD();
    }

    /**
     * Removes and destroys any previous banner first, so the container holds one banner at most,
     * and it registers this activity as the listener.
     */
    private UnifiedBannerView createBannerView() {
        if (bannerView != null) {
            bannerContainer.removeView(bannerView);
            bannerView.destroy();
        }
        bannerView = new UnifiedBannerView(this, "APP_ID_PLACEHOLDER",
                "POS_ID_PLACEHOLDER", this);
        bannerView.setRefresh(30);
        bannerContainer.addView(bannerView,
                createBannerLayoutParams());
        return bannerView;
    }

    private FrameLayout.LayoutParams createBannerLayoutParams() {
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        // Height is width divided by 6.4 and rounded, so a 720-pixel-wide screen gives a 720 by
        // 113 banner.
        return new FrameLayout.LayoutParams(point.x, Math.round(point.x / 6.4f));
    }

    @Override
    protected void initViews() {
        // Binds only the banner container, which createBannerView needs before it adds a view.
        bannerContainer = findViewById(R.id.bannerContainer);
    }

    @Override
    public void onADClicked() {
        // Logs the click URL from the banner's extra map when that map exists.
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

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Resizes the banner to the new screen width when the change is delivered here rather than
        // by recreating the activity.
        if (bannerView != null) {
            bannerView.setLayoutParams(createBannerLayoutParams());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_know_zero);
        // Only initViews runs here, before the banner is created, since createBannerView needs the
        // bound container.
        initViews();
        if (preferences.isAdDisplay()) {
            createBannerView().loadAD();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the banner's resources when the activity is destroyed.
        if (null != bannerView) {
            bannerView.destroy();
        }
    }


    @Override
    public void onNoAD(AdError error) {
        // Formats the error code and message with the default locale for logging.
        String log = String.format(
                Locale.getDefault(), "onNoAD, error code: %d, error msg: %s",
                error.getErrorCode(),
                error.getErrorMsg());
        Log.i(TAG, log);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLayout() {

    }
}
