/*
 * Stand-in for the ad SDK's interstitial ad (outside code, an ad service that is not rebuilt here).
 * There is no ad network: each load is answered, after the call returns, with onNoAD.
 */
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

public class UnifiedInterstitialAD {
    private final UnifiedInterstitialADListener listener;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onNoAD(new AdError(AdError.NO_AD, "no ad network"));
            }
        });
    }

    /** Shows a received ad; with no ad network none is ever received, so nothing shows. */
    public void show() {
    }
}
