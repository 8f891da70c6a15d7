// Stand-in for the ad SDK (outside SDK, not available here): the interstitial ad callbacks.
package com.qq.e.ads.interstitial2;

import com.qq.e.comm.util.AdError;

/**
 * Callbacks of a {@link UnifiedInterstitialAD}. The stand-in only ever calls
 * {@link #onNoAD(AdError)}.
 */
public interface UnifiedInterstitialADListener {

    void onADReceive();

    void onNoAD(AdError error);

    void onADOpened();

    void onADExposure();

    void onADClicked();

    void onADLeftApplication();

    void onADClosed();
}
