// Stand-in for the ad SDK (outside SDK, not available here): never serves an ad; a load
// answers onNoAD on the main thread.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

import java.util.Map;

/**
 * Interstitial ad. {@link #loadAD()} posts {@link UnifiedInterstitialADListener#onNoAD(AdError)}
 * to the main thread; since nothing is ever loaded, showing and closing do nothing.
 */
public class UnifiedInterstitialAD {

    private static final int NO_AD_CODE = 1;

    private final UnifiedInterstitialADListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable noAd = new Runnable() {
        @Override
        public void run() {
            listener.onNoAD(new AdError(NO_AD_CODE, "no ad (stand-in)"));
        }
    };

    public UnifiedInterstitialAD(Activity activity, String appId, String posId,
                                 UnifiedInterstitialADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        mainHandler.post(noAd);
    }

    /**
     * @return -1: no ad, so no price
     */
    public int getECPM() {
        return -1;
    }

    /**
     * @return null: no ad, so no price level
     */
    public String getECPMLevel() {
        return null;
    }

    /**
     * Nothing is loaded, so nothing is shown.
     */
    public void showAsPopupWindow() {
    }

    /**
     * Nothing is shown, so nothing is closed.
     */
    public void close() {
    }

    /**
     * Drops a pending onNoAD, so a destroyed ad reports nothing more.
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
