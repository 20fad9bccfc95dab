package settings;

import android.os.RemoteException;

import com.google.android.gms.internal.ads.cp;

import java.util.logging.Level;

import software.torrozo.nebulous.application.MainActivity;

/**
 * Load callback that stores the interstitial ad in AdManager.
 */
public final class PurchaseLoadCallback extends n3.a_2
{
    public final AdManager ads;
    public final MainActivity activity;

    @Override
    public final void h(final l3.l_2 l_2) {
        final AdManager ads = this.ads;
        ads.interstitialAd = null;
        ads.loading = false;
        final Level severe = Level.SEVERE;
    }

    @Override
    public final void i(Object obj) {
        final v3.a_2 ad = (v3.a_2) obj;
        CallbackTask task = new CallbackTask(1, this);
        cp adImpl = (cp) ad;
        adImpl.getClass();
        // If the remote call fails, the error is logged and the ad is still stored below.
        try {
            s3.i0_2 remoteAd = adImpl.c;
            if (remoteAd != null) {
                remoteAd.K3(new s3.r_2(task));
            }
        } catch (RemoteException e) {
            u3.a0_2.l("#007 Could not call remote method.", e);
        }
        AdManager adManager = this.ads;
        // loading is only cleared after the ad is stored.
        adManager.interstitialAd = ad;
        adManager.loading = false;
        final Level info = Level.INFO;
    }

    public PurchaseLoadCallback(final AdManager ads, final MainActivity activity) {
        this.ads = ads;
        this.activity = activity;
    }
}
