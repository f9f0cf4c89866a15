package learn.draw.free.ad;

import android.app.Activity;
import android.util.Log;

import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;

/**
 * Loads an interstitial ad through the ad SDK and shows it on request.
 */
public class InterstitialAdHelper implements UnifiedInterstitialADListener {
    private UnifiedInterstitialAD interstitialAd;
    private boolean adLoaded = false;

    public void init(Activity activity) {
        interstitialAd = new UnifiedInterstitialAD(activity, "YOUR_INTERSTITIAL_POS_ID", this);
        interstitialAd.loadAD();
    }

    /**
     * Shows the loaded ad, which is then used up; with none loaded it asks for another.
     */
    public void showAd() {
        if (adLoaded) {
            adLoaded = false;
            interstitialAd.show();
        } else {
            interstitialAd.loadAD();
        }
    }

    @Override
    public void onADReceive() {
        adLoaded = true;
    }

    @Override
    public void onNoAD(AdError error) {
        adLoaded = false;
        Log.i("AD_DEMO", String.format("LoadInterstitialADFail, eCode=%d, errorMsg=%s", error.getErrorCode(),
                error.getErrorMsg()));
    }
}
