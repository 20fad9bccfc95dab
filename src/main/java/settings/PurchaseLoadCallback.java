/*
 * Records the result of an interstitial ad load in the shared AdManager. On success it stores the
 * ad and attaches a CallbackTask of kind 1 for its full-screen events. On failure it drops the
 * stored ad. Both paths clear the loading flag.
 */
package settings;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.logging.Level;

import software.torrozo.nebulous.application.MainActivity;

public final class PurchaseLoadCallback extends InterstitialAdLoadCallback
{
    public final AdManager ads;
    public final MainActivity activity;

    @Override
    public final void onAdFailedToLoad(final LoadAdError l_2) {
        final AdManager ads = this.ads;
        // A failed load also discards any ad stored earlier.
        ads.interstitialAd = null;
        ads.loading = false;
        final Level severe = Level.SEVERE;
    }

    @Override
    public final void onAdLoaded(final InterstitialAd ad) {
        CallbackTask task = new CallbackTask(1, this);
        ad.setFullScreenContentCallback(task);
        AdManager adManager = this.ads;
        adManager.interstitialAd = ad;
        adManager.loading = false;
        final Level info = Level.INFO;
    }

    public PurchaseLoadCallback(final AdManager ads, final MainActivity activity) {
        this.ads = ads;
        this.activity = activity;
    }
}
