package settings;

import com.google.android.gms.internal.ads.cg;

import java.util.Date;
import java.util.logging.Level;

import software.torrozo.nebulous.models.AppOpenManager;

/**
 * Callback for an app-open ad load.
 */
public final class AppOpenAdCallback extends n3.a_2 {
        public final AppOpenManager manager;

        public AppOpenAdCallback(final AppOpenManager manager) {
            this.manager = manager;
        }

        @Override
        public final void i(Object o) {
            cg ad = (cg) o;
            AppOpenManager manager = this.manager;
            manager.appOpenAd = ad;
            // Wall-clock milliseconds at the moment the ad arrived.
            manager.loadTime = (new Date()).getTime();
        }

        @Override
        public final void h(l3.l_2 error) {
            Level level = Level.SEVERE;
        }
    }
