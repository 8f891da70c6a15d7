// Stand-in for the ad SDK (outside SDK, not available here): the banner ad callbacks.
package com.qq.e.ads.banner2;

import com.qq.e.comm.util.AdError;

/**
 * Callbacks of a {@link UnifiedBannerView}. The stand-in only ever calls {@link #onNoAD(AdError)}.
 */
public interface UnifiedBannerADListener {

    void onNoAD(AdError error);

    void onADReceive();

    void onADExposure();

    void onADClosed();

    void onADClicked();

    void onADLeftApplication();

    void onADOpenOverlay();

    void onADCloseOverlay();
}
