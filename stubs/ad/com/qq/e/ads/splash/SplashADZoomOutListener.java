/*
 * Stand-in for the ad SDK's zoom-out splash listener (outside code, not rebuilt here).
 */
package com.qq.e.ads.splash;

public interface SplashADZoomOutListener extends SplashADListener {
    boolean isSupportZoomOut();

    void onZoomOut();

    void onZoomOutPlayFinish();
}
