package settings;

import com.google.android.gms.internal.ads.nv;

import java.util.logging.Level;

import software.torrozo.nebulous.application.MainActivity;

public final class AdLoadCallback extends n3.a_2 {
   public final AdManager state;
   public final MainActivity activity;

   public AdLoadCallback(final AdManager state, final MainActivity activity) {
      super();
      this.state = state;
      this.activity = activity;
   }

   /**
    * The CallbackTask is attached to the ad before it is stored; loading is cleared on success and
    * on failure alike.
    */
   @Override
   public final void i(final Object ad) {
      final nv loadedAd = (nv) ad;
      final CallbackTask task = new CallbackTask(0, this);
      loadedAd.c.r = task;
      final AdManager manager = this.state;
      manager.interstitialAd = loadedAd;
      manager.loading = false;
      Level level = Level.INFO;
   }

   @Override
   public final void h(final l3.l_2 error) {
      final AdManager manager = this.state;
      manager.interstitialAd = null;
      manager.loading = false;
      Level level = Level.SEVERE;
   }
}
