package settings;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.webkit.WebView;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.internal.ads.hv;
import com.google.android.gms.internal.ads.mv;
import com.google.android.gms.internal.ads.nv;
import com.google.android.gms.internal.ads.yu;

import java.util.Random;
import java.util.concurrent.Executor;
import java.util.logging.Level;

import game.SharedData;
import k.e4_2;
import listeners.AppConstants;
import app.network.ServerMessageHandler;
import ui.BoostListener;

import software.torrozo.nebulous.application.MainActivity;

/**
 * Holds ad state for one activity: one interstitial or rewarded ad and one native ad at a time.
 * The synchronized methods keep load and show decisions consistent with each other.
 */
public final class AdManager {

    public final Random random = new Random();
    public final CheckedListener callbacks;
    public AdEventListener eventListener;
    /**
     * Probability in [0, 1] that a load asks for the rewarded type 3. At the default 0 it never
     * does, because nextDouble() is always below 1 and never below 0.
     */
    public double expensiveAdChance = 0;
    public boolean initialized = false;
    public boolean ready = false;
    public Byte pendingType = null, lastType = null;
    public byte adType = 1;
    public a5.h0_2 formConfig = null;
    public v3.a_2 interstitialAd = null;
    public nv rewardedAd = null;
    public hv loadedNativeAd = null;
    public int loadCount = 0;
    /**
     * The retry delay starts at four minutes. Once any load has started, each later load sets it
     * to two minutes.
     */
    public long lastEventTime = 0, retryDelayMs = 4L * 60 * 1000;
    public int retryCount = 0;
    public boolean loading = false, nativeLoading = false;
    public long lastLoadStartMs = 0;
    public boolean paused = false, dismissed = false;

    public AdManager(CheckedListener callbacks) {
        this.callbacks = callbacks;
    }

    public final void initialize(final MainActivity mainActivity, boolean loadAd) {
        // Set first so that loadInterstitial, which initialize calls when loadAd is true, does not
        // call initialize again and recurse. It also stays true if a step below throws.
        initialized = true;

        try {
            j5.a_2 adRequest = new j5.a_2();
            j5.a_2 params = new j5.a_2(adRequest);

            // The consent update only goes to the consent executor when formConfig.a() is neither
            // 3 nor 1. Otherwise t1.b0_2.m() runs directly.
            if ((formConfig = (a5.h0_2) a5.c_2.a(mainActivity).h.b()).a() != 3 && formConfig.a() != 1) {
                a5.h0_2 consentInformation = formConfig;
                GameEventHandler guestCountHandler = new GameEventHandler(this, mainActivity);
                AppConstants networkMessageHandler = new AppConstants(7);
                f1.k_2 consentInformation1 = consentInformation.b;
                ((Executor) consentInformation1.u).execute(new o1.n_2(consentInformation1, mainActivity, params, guestCountHandler, networkMessageHandler));
            } else {
                try {
                    t1.b0_2.m();
                } catch (Exception e1) {
                    Level level1 = Level.SEVERE;
                    String.valueOf(e1.getMessage());
                }
            }
        } catch (Exception e1) {
            Level level1 = Level.SEVERE;
            String.valueOf(e1.getMessage());
        }

        // Each SDK start has its own catch, so one failure does not block the others or the first
        // load.
        try {
            AdSettings.setMediationService("Admob");
            AudienceNetworkAds.buildInitSettings(mainActivity).withInitListener(new AppConstants(8)).initialize();
        } catch (Exception e1) {
            Level level1 = Level.SEVERE;
            String.valueOf(e1.getMessage());
        }

        try {
            MobileAds.a(mainActivity, new AdsInitListener());
        } catch (Exception e1) {
            Level level1 = Level.SEVERE;
            String.valueOf(e1.getMessage());
        }
        if (loadAd) {
            loadInterstitial(mainActivity);
        }
    }

    /**
     * Initializes on first use and starts a load. Either held ad counts as ready.
     */
    public final synchronized boolean isInterstitialReady(final MainActivity mainActivity) {
        if (!initialized) {
            initialize(mainActivity, true);
        }
        return interstitialAd != null || rewardedAd != null;
    }

    /**
     * Initializes without starting an interstitial load. This method is not synchronized.
     */
    public final boolean isNativeLoaded(final MainActivity mainActivity) {
        if (!initialized) {
            initialize(mainActivity, false);
        }
        return loadedNativeAd != null;
    }

    public final synchronized void loadInterstitial(final MainActivity mainActivity) {
        if (!initialized) {
            initialize(mainActivity, true);
        }

        Level level = Level.INFO;
        byte b2 = mainActivity.game.mode;
        // Allows only one load in flight. No reload happens while an unshown ad is still held.
        if (loading || interstitialAd != null || rewardedAd != null)
        {
            return;
        }

        // Uses monotonic milliseconds, which wall-clock changes do not affect. Load starts are
        // throttled to one per 1000 ms.
        long curTime = System.nanoTime() / 1000000;
        byte[] sharedBytes = SharedData.bytes;

        if (curTime - lastLoadStartMs < 1000) {
            Level level2 = Level.INFO;
            return;
        }

        try {
            retryDelayMs = loadCount > 0 ? 2L * 60 * 1000 : 4L * 60 * 1000;

            adType = 0;
            // Odd counts use type 0. Even counts use type 2 in game mode 0 and type 1 otherwise.
            // In mode 0, counts 0, 1, 2 give types 2, 0, 2.
            if (loadCount % 2 == 0)
            {

                if (mainActivity.game.mode == 0) {
                    adType = 2;
                } else {
                    adType = 1;
                }

            }

            // Can override the alternation with type 3. showAd later branches on this same adType.
            if (random.nextDouble() < expensiveAdChance) {
                adType = 3;
            }

            Level level1 = Level.INFO;
            String.format("LoadAd %s %d", adType, loadCount);

            if (rewardedAd != null) {
                rewardedAd = null;
            }
            if (interstitialAd != null) {
                interstitialAd = null;
            }

            // Set before the request is issued so that repeated calls return early at the guard
            // above.
            loading = true;
            lastLoadStartMs = System.nanoTime() / 1000000;
            o1.f_2 builder = new o1.f_2(16);
            l3.f_2 request = new l3.f_2(builder);

            String adUnit;
            switch (adType) {
                case 1:
                    adUnit = "ca-app-pub-XXXXXXXXXXXXXXXX/AD_UNIT_1";
                    break;
                case 2:
                    adUnit = "ca-app-pub-XXXXXXXXXXXXXXXX/AD_UNIT_2";
                    break;
                case 3:
                    adUnit = "ca-app-pub-XXXXXXXXXXXXXXXX/AD_UNIT_3";
                    break;
                default:
                    adUnit = "ca-app-pub-XXXXXXXXXXXXXXXX/AD_UNIT_4";
                    break;
            }

            if (adType == 3)
                nv.a(mainActivity, adUnit, request, new AdLoadCallback(this, mainActivity));
            else
                v3.a_2.a(mainActivity, adUnit, request, new PurchaseLoadCallback(this, mainActivity));
        } finally {
            // Runs in finally, so the alternation advances even if the request throws. It does not
            // advance on the early returns above.
            loadCount++;
        }
    }

    /**
     * Not synchronized. nativeLoading is the only guard against overlapping native loads, and all
     * exceptions are swallowed.
     */
    public final void loadNativeAd(final MainActivity mainActivity) {
        try {
            if (!initialized) {
                initialize(mainActivity, false);
            }
            if (nativeLoading || loadedNativeAd != null) {
                return;
            }

            nativeLoading = true;

            o1.f_2 builder = new o1.f_2(16);
            hv.a(mainActivity, "ca-app-pub-XXXXXXXXXXXXXXXX/AD_UNIT_5", new l3.f_2(builder), new RewardLoadCallback(this, mainActivity));
        } catch (Exception e1) {
            Level level1 = Level.SEVERE;
            String.valueOf(e1.getMessage());
        }
        Level level1 = Level.INFO;
    }

    /**
     * Shows the ad that matches the type of the last load. Returns false when that ad is absent
     * and true once showing was requested.
     */
    public final synchronized boolean showAd(final MainActivity mainActivity) {
        if (!initialized) {
            initialize(mainActivity, true);
        }
        switch (adType) {
            case 0:
            case 1:
            case 2:
                if (interstitialAd == null)
                    return false;
                interstitialAd.b(mainActivity);
                break;
            case 3:
                nv rewarded = rewardedAd;
                if (rewarded == null)
                    return false;
                // The callback is attached to content before the service calls below.
                GameEventHandler callback = new GameEventHandler(this, mainActivity);
                mv content = rewarded.c;
                content.s = callback;
                yu service = rewarded.a;
                if (service != null) {
                    try {
                        // lets the compiler accept the RemoteException handler below
                        if (false) {
                            throw (RemoteException) null;
                        }
                        service.L3(content);
                        service.c0(new r4.b_2(mainActivity));
                    } catch (RemoteException e2) {
                        u3.a0_2.l("#007 Could not call remote method.", e2);
                    }
                }
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * pendingType is stored even when nothing shows. A null loadedNativeAd throws here, and the
     * catch swallows it.
     */
    public final synchronized void showWithCallback(final MainActivity mainActivity, Byte pendingType, BoostListener boostListener) {
        this.pendingType = pendingType;
        try {
            loadedNativeAd.b(mainActivity, new ServerMessageHandler(this, 15, boostListener));
        } catch (Exception e1) {
            Level level1 = Level.SEVERE;
            String.valueOf(e1.getMessage());
        }
        Level level1 = Level.INFO;
    }

    public final void showFormDialog(final MainActivity mainActivity) {
        GameEventHandler callback = new GameEventHandler(this, mainActivity);
        AppConstants networkMessageHandler = new AppConstants(9);
        a5.j_2 consentFormHolder = (a5.j_2) a5.c_2.a(mainActivity).e.b();
        Handler handler = a5.x_2.a;
        // Must run on the main thread; any other thread gets IllegalStateException. The callback
        // objects above are already built by then.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Method must be call on main thread.");
        }
        a5.l_2 consentForm = (a5.l_2) consentFormHolder.b.get();
        // With no buildable form, the error is reported and nothing is shown.
        if (consentForm == null) {
            (new a5.g0_2(3, "No available form can be built.")).a();
            Level level1 = Level.SEVERE;
        } else {
            a4.k_2 viewBinding = (a4.k_2) consentFormHolder.a.b();
            viewBinding.t = consentForm;
            a5.i_2 fullConsentForm = (a5.i_2) ((a5.d0_2) new e4_2((a5.c_2) viewBinding.s_2, consentForm).v).b();
            a5.n_2 sdk = (a5.n_2) fullConsentForm.e;
            a5.o_2 urlLoader = (a5.o_2) sdk.r.b();
            handler = a5.x_2.a;
            a5.u_2.p(handler);
            android.support.v4.media.b_2 starter = ((a5.q_2) sdk.s).b();
            a5.m_2 webView = new a5.m_2(urlLoader, handler, starter);
            fullConsentForm.g = webView;
            webView.setBackgroundColor(0);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new com.facebook.internal.s0_2(webView));
            fullConsentForm.i.set(new a5.h_2(callback, networkMessageHandler));
            WebView formView = fullConsentForm.g;
            a5.l_2 form = fullConsentForm.d;
            // The form is loaded as HTML text with form.a as the base URL. JavaScript was enabled
            // above.
            formView.loadDataWithBaseURL(form.a, form.b, "text/html", "UTF-8", null);
            // A task for this form runs on the main handler 10,000 ms later.
            handler.postDelayed(new androidx.activity.e(25, fullConsentForm), 10000L);
        }
    }
}
