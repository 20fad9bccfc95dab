/*
 * One full-screen ad callback type whose behaviour is chosen by caseId. Cases 0 and 1 serve an
 * AdManager's rewarded interstitial ad and interstitial ad, reached through their load callbacks.
 * Case 2 serves its native ad, and any other value serves an app-open ad. For cases 0 and 1,
 * showing records a millisecond time and reloads, dismissing posts a DelayedAction to the
 * activity, and failing to show drops the ad and reloads. The native case clears the ad when shown
 * and reloads only on dismiss. target must hold the type that caseId selects, or the casts throw
 * ClassCastException.
 */
package settings;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;

import java.util.logging.Level;

import app.ui2.DelayedAction;

import software.torrozo.nebulous.application.MainActivity;
import software.torrozo.nebulous.models.AppOpenManager;

public final class CallbackTask extends FullScreenContentCallback {
   // 0, 1 and 2 select the load callback held in target; any other value means an AppOpenManager
   public final int caseId;
   public final Object target;

   @Override
   public final void onAdDismissedFullScreenContent() {
      switch (this.caseId) {
         case 0: {
            Level level = Level.INFO;
            final AdLoadCallback callback = (AdLoadCallback) this.target;
            final AdManager manager = callback.state;
            final long nanoTime = System.nanoTime();
            // nanoTime divided by 1000000 gives milliseconds on the monotonic clock; for example
            // 7500000000 becomes 7500. It compares only with other values taken from nanoTime, not
            // with wall-clock time.
            manager.lastEventTime = nanoTime / 1000000L;
            // The manager's callbacks field must hold a MainActivity, or this cast throws.
            final MainActivity activity = (MainActivity) callback.state.callbacks;
            // DelayedAction 3 is queued on the activity's UI thread rather than run inside this
            // callback.
            activity.runOnUiThread(new DelayedAction(3, activity));
            return;
         }
         case 1: {
            Level level = Level.INFO;
            final PurchaseLoadCallback callback = (PurchaseLoadCallback) this.target;
            final AdManager manager = callback.ads;
            final long nanoTime = System.nanoTime();
            manager.lastEventTime = nanoTime / 1000000L;
            // Same path as case 0, reached through the PurchaseLoadCallback's manager.
            final MainActivity activity = (MainActivity) callback.ads.callbacks;
            activity.runOnUiThread(new DelayedAction(3, activity));
            return;
         }
         case 2: {
            final RewardLoadCallback callback = (RewardLoadCallback) this.target;
            // The native ad is requested again only here, after dismissal; the show handler below
            // clears it without reloading.
            callback.ads.loadNativeAd(callback.activity);
            final BoostListener host = callback.ads.activityHost;
            return;
         }
         default:
            ((AppOpenManager) this.target).appOpenAd = null;
            AppOpenManager.isShowingAd = false;
      }
   }

   /**
    * On failure the held ad is dropped before loadInterstitial, so no old reference survives the reload;
    * case 2 only clears the native ad and starts no reload.
    */
   @Override
   public final void onAdFailedToShowFullScreenContent(final AdError error) {
      switch (this.caseId) {
         case 0: {
            Level level = Level.SEVERE;
            final AdLoadCallback callback = (AdLoadCallback) this.target;
            final AdManager manager = callback.state;
            final RewardedInterstitialAd previousAd = manager.rewardedAd;
            manager.rewardedAd = null;
            // The reload uses the activity held by the load callback, not the manager's callbacks
            // field.
            manager.loadInterstitial(callback.activity);
            return;
         }
         case 1: {
            Level level = Level.SEVERE;
            final PurchaseLoadCallback callback = (PurchaseLoadCallback) this.target;
            final AdManager manager = callback.ads;
            final InterstitialAd previousAd = manager.interstitialAd;
            manager.interstitialAd = null;
            manager.loadInterstitial(callback.activity);
            return;
         }
         case 2: {
            Level level = Level.SEVERE;
            ((RewardLoadCallback) this.target).ads.loadedNativeAd = null;
            return;
         }
         default: {
            // App-open failures change no state, so isShowingAd keeps its value.
            Level level = Level.SEVERE;
            return;
         }
      }
   }

   /**
    * Cases 0 and 1 count the ad in adsShown, drop the reference and request a new load; the
    * default case sets isShowingAd, which onAdDismissedFullScreenContent resets.
    */
   @Override
   public final void onAdShowedFullScreenContent() {
      switch (this.caseId) {
         case 0: {
            Level level = Level.INFO;
            final AdLoadCallback callback = (AdLoadCallback) this.target;
            final AdManager manager = callback.state;
            final long nanoTime = System.nanoTime();
            // The time is stamped at show and again at dismissal, so lastEventTime ends as the
            // later of the two.
            manager.lastEventTime = nanoTime / 1000000L;
            manager.adsShown++;
            manager.rewardedAd = null;
            manager.loadInterstitial(callback.activity);
            return;
         }
         case 1: {
            Level level = Level.INFO;
            final PurchaseLoadCallback callback = (PurchaseLoadCallback) this.target;
            final AdManager manager = callback.ads;
            final long nanoTime = System.nanoTime();
            manager.lastEventTime = nanoTime / 1000000L;
            manager.adsShown++;
            manager.interstitialAd = null;
            manager.loadInterstitial(callback.activity);
            return;
         }
         case 2: {
            final AdManager manager = ((RewardLoadCallback) this.target).ads;
            // lastType is cleared together with the ad; a new native ad is requested only when
            // this one is dismissed.
            manager.lastType = null;
            manager.loadedNativeAd = null;
            return;
         }
         default:
            AppOpenManager.isShowingAd = true;
      }
   }

   /**
    * caseId and target must agree, because the handlers cast target by caseId without checking.
    */
   public CallbackTask(final int caseId, final Object target) {
      this.caseId = caseId;
      this.target = target;
   }
}
