/*
 * Load callback for an app-open ad: on success it stores the ad and its load time on the shared
 * AppOpenManager, and on failure it leaves the manager unchanged.
 */
package settings;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;
import java.util.logging.Level;

import software.torrozo.nebulous.models.AppOpenManager;

public final class AppOpenAdCallback extends AppOpenAd.AppOpenAdLoadCallback {
        public final AppOpenManager manager;

        public AppOpenAdCallback(final AppOpenManager manager) {
            this.manager = manager;
        }

        @Override
        public final void onAdLoaded(AppOpenAd ad) {
            AppOpenManager manager = this.manager;
            manager.appOpenAd = ad;
            // Epoch milliseconds of this load, stored next to the ad it belongs to.
            manager.loadTime = (new Date()).getTime();
        }

        @Override
        public final void onAdFailedToLoad(LoadAdError error) {
            Level level = Level.SEVERE;
        }
    }
