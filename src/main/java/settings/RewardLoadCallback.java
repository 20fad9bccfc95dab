/*
 * Records the result of a rewarded ad load in the shared AdManager. On success it stores the ad
 * with a CallbackTask of kind 2 for its full-screen events; on failure it marks ready with no ad.
 * Both paths clear nativeLoading. When an activityHost is set, both post a BackgroundTask for the
 * BoostFragment to its activity's UI thread.
 */
package settings;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.logging.Level;

import app.ui2.BackgroundTask;
import app.ui2.BoostFragment;

import software.torrozo.nebulous.application.MainActivity;

public final class RewardLoadCallback extends RewardedAdLoadCallback
{
    public final AdManager ads;
    public final MainActivity activity;

    @Override
    public final void onAdLoaded(final RewardedAd ad) {
        CallbackTask task = new CallbackTask(2, this);
        ad.setFullScreenContentCallback(task);
        this.ads.loadedNativeAd = ad;
        this.ads.nativeLoading = false;
        // ready becomes false once an ad is held, and onAdFailedToLoad sets it true with no ad.
        this.ads.ready = false;
        // activityHost is cast to BoostFragment, so any host set on AdManager must be one. A
        // fragment whose activity is null gets no update.
        if (this.ads.activityHost != null) {
            BoostFragment boostFragment = (BoostFragment) this.ads.activityHost;
            if (boostFragment.activity != null) {
                boostFragment.activity.runOnUiThread(new BackgroundTask(0, boostFragment));
            }
        }
        final Level level = Level.SEVERE;
    }

    @Override
    public final void onAdFailedToLoad(final LoadAdError l_2) {
        final AdManager ads = this.ads;
        // ready set with no ad held is how a failed load is told apart from a success.
        ads.ready = true;
        ads.nativeLoading = false;
        if (this.ads.activityHost != null) {
            final BoostFragment boostFragment = (BoostFragment)this.ads.activityHost;
            if (boostFragment.activity != null) {
                boostFragment.activity.runOnUiThread(new BackgroundTask(0, boostFragment));
            }
        }
        final Level severe = Level.SEVERE;
    }

    public RewardLoadCallback(final AdManager ads, final MainActivity activity) {
        this.ads = ads;
        this.activity = activity;
    }
}
