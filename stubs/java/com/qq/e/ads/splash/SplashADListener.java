// Stand-in for the ad SDK (outside SDK, not available here): the splash ad callbacks.
package com.qq.e.ads.splash;

import com.qq.e.comm.util.AdError;

/**
 * Callbacks of a {@link SplashAD}. The stand-in only ever calls {@link #onNoAD(AdError)}.
 */
public interface SplashADListener {

    void onADClicked();

    /**
     * @param millisUntilFinished time the ad is still shown, in milliseconds
     */
    void onADTick(long millisUntilFinished);

    void onADDismissed();

    void onADPresent();

    void onADExposure();

    void onNoAD(AdError error);
}
