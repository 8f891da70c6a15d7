// Stand-in for the ad SDK (outside SDK, not available here): an empty banner view that never
// serves an ad; a load answers onNoAD on the main thread.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

import java.util.Map;

/**
 * Banner ad view. It stays empty: {@link #loadAD()} posts
 * {@link UnifiedBannerADListener#onNoAD(AdError)} to the main thread.
 */
public class UnifiedBannerView extends FrameLayout {

    private static final int NO_AD_CODE = 1;

    private final UnifiedBannerADListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable noAd = new Runnable() {
        @Override
        public void run() {
            listener.onNoAD(new AdError(NO_AD_CODE, "no ad (stand-in)"));
        }
    };

    public UnifiedBannerView(Activity activity, String appId, String posId,
                             UnifiedBannerADListener listener) {
        super(activity);
        this.listener = listener;
    }

    /**
     * Refresh interval in seconds. Without ads there is nothing to refresh.
     */
    public void setRefresh(int seconds) {
    }

    public void loadAD() {
        mainHandler.post(noAd);
    }

    /**
     * Drops a pending onNoAD, so a destroyed banner reports nothing more.
     */
    public void destroy() {
        mainHandler.removeCallbacks(noAd);
    }

    /**
     * @return always null: there is no ad, so no extra data
     */
    public Map<String, Object> getExt() {
        return null;
    }
}
