// Stand-in for the ad SDK (outside SDK, not available here): never serves an ad; a fetch
// answers onNoAD on the main thread.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

import java.util.Map;

/**
 * Splash ad. No ad is ever served: {@link #fetchAndShowIn(ViewGroup)} leaves the container
 * untouched and posts {@link SplashADListener#onNoAD(AdError)} to the main thread.
 */
public class SplashAD {

    private static final int NO_AD_CODE = 1;

    private final SplashADListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * @param skipContainer may be null; unused, since no ad is shown
     */
    public SplashAD(Activity activity, View skipContainer, String appId, String posId,
                    SplashADListener listener, int fetchDelay) {
        this.listener = listener;
    }

    public void fetchAndShowIn(ViewGroup container) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onNoAD(new AdError(NO_AD_CODE, "no ad (stand-in)"));
            }
        });
    }

    /**
     * @return always null: there is no ad, so no extra data
     */
    public Map<String, Object> getExt() {
        return null;
    }
}
