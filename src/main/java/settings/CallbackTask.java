package settings;

import com.google.android.gms.internal.ads.nv;

import java.util.logging.Level;

import app.game.Constants;
import app.ui2.DelayedAction;

import software.torrozo.nebulous.application.MainActivity;
import software.torrozo.nebulous.models.AppOpenManager;

public final class CallbackTask extends z6.d_2 {
   // 0, 1 and 2 select the load callback held in target; any other value means an AppOpenManager
   public final int caseId;
   public final Object target;

   /**
    * Cases 0 and 1 stamp lastEventTime and post DelayedAction 3 on the UI thread; state.callbacks
    * must be the MainActivity or the cast throws.
    */
   @Override
   public final void l() {
      switch (this.caseId) {
         case 0: {
            Level level = Level.INFO;
            final AdLoadCallback callback = (AdLoadCallback) this.target;
            final AdManager manager = callback.state;
            final long nanoTime = System.nanoTime();
            final byte[] bytes = Constants.bytes;
            // Nanoseconds divided by 1,000,000 give milliseconds, e.g. 5,000,000,000 becomes 5000;
            // the nanoTime origin is arbitrary, so only differences between such stamps mean
            // anything.
            manager.lastEventTime = nanoTime / 1000000L;
            final MainActivity activity = (MainActivity) callback.state.callbacks;
            activity.runOnUiThread(new DelayedAction(3, activity));
            return;
         }
         case 1: {
            Level level = Level.INFO;
            final RewardLoadCallback callback = (RewardLoadCallback) this.target;
            final AdManager manager = callback.state;
            final long nanoTime = System.nanoTime();
            final byte[] bytes = Constants.bytes;
            manager.lastEventTime = nanoTime / 1000000L;
            final MainActivity activity = (MainActivity) callback.state.callbacks;
            activity.runOnUiThread(new DelayedAction(3, activity));
            return;
         }
         case 2: {
            final NativeAdLoadCallback callback = (NativeAdLoadCallback) this.target;
            callback.state.loadNativeAd(callback.activity);
            final BoostListener host = callback.state.activityHost;
            return;
         }
         // Any caseId other than 0 to 2 expects target to be an AppOpenManager; isShowingAd is
         // static, so clearing it affects every instance.
         default:
            ((AppOpenManager) this.target).appOpenAd = null;
            AppOpenManager.isShowingAd = false;
      }
   }

   /**
    * On failure the held ad is dropped before loadAds, so no old reference survives the reload;
    * case 2 only clears the native ad and starts no reload.
    */
   @Override
   public final void m(final l3.a_2 error) {
      switch (this.caseId) {
         case 0: {
            Level level = Level.SEVERE;
            final AdLoadCallback callback = (AdLoadCallback) this.target;
            final AdManager manager = callback.state;
            final nv previousAd = manager.interstitialAd;
            manager.interstitialAd = null;
            manager.loadAds(callback.activity);
            return;
         }
         case 1: {
            Level level = Level.SEVERE;
            final RewardLoadCallback callback = (RewardLoadCallback) this.target;
            final AdManager manager = callback.state;
            final v3.a_2 previousAd = manager.rewardedAd;
            manager.rewardedAd = null;
            manager.loadAds(callback.activity);
            return;
         }
         case 2: {
            Level level = Level.SEVERE;
            ((NativeAdLoadCallback) this.target).state.loadedNativeAd = null;
            return;
         }
         default: {
            Level level = Level.SEVERE;
            return;
         }
      }
   }

   /**
    * Cases 0 and 1 count the ad in adsShown, drop the reference and request a new load; the
    * default case sets isShowingAd, which l() resets.
    */
   @Override
   public final void n() {
      switch (this.caseId) {
         case 0: {
            Level level = Level.INFO;
            final AdLoadCallback callback = (AdLoadCallback) this.target;
            final AdManager manager = callback.state;
            final long nanoTime = System.nanoTime();
            final byte[] bytes = Constants.bytes;
            manager.lastEventTime = nanoTime / 1000000L;
            manager.adsShown++;
            manager.interstitialAd = null;
            manager.loadAds(callback.activity);
            return;
         }
         case 1: {
            Level level = Level.INFO;
            final RewardLoadCallback callback = (RewardLoadCallback) this.target;
            final AdManager manager = callback.state;
            final long nanoTime = System.nanoTime();
            final byte[] bytes = Constants.bytes;
            manager.lastEventTime = nanoTime / 1000000L;
            manager.adsShown++;
            manager.rewardedAd = null;
            manager.loadAds(callback.activity);
            return;
         }
         case 2: {
            final AdManager manager = ((NativeAdLoadCallback) this.target).state;
            manager.lastType = null;
            manager.loadedNativeAd = null;
            return;
         }
         default:
            AppOpenManager.isShowingAd = true;
      }
   }

   /**
    * caseId decides how target is cast in every callback; a mismatched pair throws
    * ClassCastException only when a callback fires.
    */
   public CallbackTask(final int caseId, final Object target) {
      this.caseId = caseId;
      this.target = target;
   }
}
