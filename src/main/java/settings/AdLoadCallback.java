/*
 * Receives the result of a rewarded interstitial load and writes it into the shared AdManager.
 * Success stores the ad, and failure stores null. On success the ad gets a case 0 CallbackTask
 * that points back here, so its show, dismiss and failure events reach the same manager and
 * activity.
 */
package settings;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

import java.util.logging.Level;

import software.torrozo.nebulous.application.MainActivity;

public final class AdLoadCallback extends RewardedInterstitialAdLoadCallback {
   public final AdManager state;
   public final MainActivity activity;

   public AdLoadCallback(final AdManager state, final MainActivity activity) {
      super();
      this.state = state;
      this.activity = activity;
   }

   @Override
   public final void onAdLoaded(final RewardedInterstitialAd loadedAd) {
      final CallbackTask task = new CallbackTask(0, this);
      loadedAd.setFullScreenContentCallback(task);
      final AdManager manager = this.state;
      manager.rewardedAd = loadedAd;
      // loading is cleared on both paths, so it never stays set once either callback has run.
      manager.loading = false;
      Level level = Level.INFO;
   }

   @Override
   public final void onAdFailedToLoad(final LoadAdError error) {
      final AdManager manager = this.state;
      // A failed load also drops any ad stored by an earlier load.
      manager.rewardedAd = null;
      manager.loading = false;
      Level level = Level.SEVERE;
   }
}
