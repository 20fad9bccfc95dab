/*
 * Drives the ad lifecycle for the main activity. initialize gathers consent information, sets up
 * Audience Network mediation and Mobile Ads, and can then start an interstitial load.
 * loadInterstitial picks an ad unit on each call, alternating by loadCount and game mode with a
 * random upgrade to a rewarded interstitial, and hands the result to AdLoadCallback or
 * PurchaseLoadCallback; showAd then shows whichever slot matches adType. A separate rewarded ad is
 * loaded by loadNativeAd into loadedNativeAd and shown by showWithCallback. Most entry points call
 * initialize themselves when initialized is false, so they need no setup call first.
 */
package settings;

import android.os.Looper;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import java.util.Random;
import java.util.logging.Level;

import ads.AdInitializer;
import listeners.AppConstants;
import app.network.ServerMessageHandler;

import software.torrozo.nebulous.application.MainActivity;

public final class AdManager {

    public final Random random = new Random();
    public final MainActivity callbacks;
    public AdEventListener eventListener;
    /**
     * Compared with random.nextDouble(), which lies in [0, 1); at the default 0 no load ever picks
     * adType 3, and at 1 every load does.
     */
    public double expensiveAdChance = 0;
    public boolean initialized = false;
    public boolean ready = false;
    public Byte pendingType = null, lastType = null;
    /**
     * Ad type chosen by the last loadInterstitial call: 0, 1 and 2 use an interstitial unit and 3
     * a rewarded interstitial. showAd switches on it, so it must match the ad that was actually
     * loaded.
     */
    public byte adType = 1;
    public ConsentInformation formConfig = null;
    public InterstitialAd interstitialAd = null;
    public RewardedInterstitialAd rewardedAd = null;
    public RewardedAd loadedNativeAd = null;
    /**
     * loadCount counts loadInterstitial calls that got past the early-return guards; its parity
     * picks the ad type and any nonzero value shortens retryDelayMs.
     */
    public int loadCount = 0, adsShown = 0;
    /**
     * The screen that offers the boost ad; it is refreshed when that ad loads or fails to load.
     */
    public BoostListener activityHost = null;
    /**
     * retryDelayMs starts at 4 minutes (240000 ms) and is set to 2 minutes after the first load
     * attempt.
     */
    public long lastEventTime = 0, retryDelayMs = 4L * 60 * 1000;
    public int retryCount = 0;
    public boolean loading = false, nativeLoading = false;
    /**
     * Milliseconds taken from the monotonic System.nanoTime clock, not wall time, so clock changes
     * cannot break the one-second throttle.
     */
    public long lastLoadStartMs = 0;
    public boolean paused = false, dismissed = false;

    public AdManager(MainActivity callbacks) {
        this.callbacks = callbacks;
    }

    public final void initialize(final MainActivity mainActivity, boolean loadAd) {
        // Set before anything else so that the loadInterstitial call at the end, which checks this
        // flag, does not call initialize again. Each SDK step below sits in its own try block, so
        // one failure does not skip the others.
        initialized = true;

        try {
            ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();

            // The consent update is only requested when the consent status is neither obtained (3)
            // nor not required (1). Otherwise the ads are initialized directly.
            if ((formConfig = UserMessagingPlatform.getConsentInformation(mainActivity)).getConsentStatus() != 3 && formConfig.getConsentStatus() != 1) {
                ConsentInformation consentInformation = formConfig;
                GameEventHandler guestCountHandler = new GameEventHandler(this, mainActivity);
                AppConstants networkMessageHandler = new AppConstants(7);
                // The UMP update takes a success listener and a failure listener: success goes to
                // GameEventHandler and failure to an AppConstants listener. AdInitializer is
                // called directly only on the branch that skips the update.
                consentInformation.requestConsentInfoUpdate(mainActivity, params, guestCountHandler, networkMessageHandler);
            } else {
                try {
                    AdInitializer.initialize();
                } catch (Exception e1) {
                    Level level1 = Level.SEVERE;
                    String.valueOf(e1.getMessage());
                }
            }
        } catch (Exception e1) {
            Level level1 = Level.SEVERE;
            String.valueOf(e1.getMessage());
        }

        try {
            // The mediation service name is set before the Audience Network SDK is initialized.
            AdSettings.setMediationService("Admob");
            AudienceNetworkAds.buildInitSettings(mainActivity).withInitListener(new AppConstants(8)).initialize();
        } catch (Exception e1) {
            Level level1 = Level.SEVERE;
            String.valueOf(e1.getMessage());
        }

        try {
            MobileAds.initialize(mainActivity, new AdsInitListener());
        } catch (Exception e1) {
            Level level1 = Level.SEVERE;
            String.valueOf(e1.getMessage());
        }
        // isNativeLoaded and loadNativeAd pass false here, so only callers interested in
        // interstitials trigger a load during initialization.
        if (loadAd) {
            loadInterstitial(mainActivity);
        }
    }

    /**
     * True when either interstitial slot holds an ad. If this call triggers initialization, the
     * load it starts finishes asynchronously, so that first call normally returns false.
     */
    public final synchronized boolean isInterstitialReady(final MainActivity mainActivity) {
        if (!initialized) {
            initialize(mainActivity, true);
        }
        return interstitialAd != null || rewardedAd != null;
    }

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
        // At most one load runs at a time, and a loaded, unshown ad is never replaced.
        if (loading || interstitialAd != null || rewardedAd != null)
        {
            return;
        }

        // Throttle example: a load started at 5000 ms and a call at 5600 ms gives 600 < 1000, so
        // the call returns without loading and without counting.
        long curTime = System.nanoTime() / 1000000;

        if (curTime - lastLoadStartMs < 1000) {
            Level level2 = Level.INFO;
            return;
        }

        try {
            retryDelayMs = loadCount > 0 ? 2L * 60 * 1000 : 4L * 60 * 1000;

            // Worked through: loadCount 0 in game mode 0 gives type 2, loadCount 1 gives 0, and
            // loadCount 2 in any other mode gives 1. The random draw below can then override any
            // of these with 3.
            adType = 0;
            if (loadCount % 2 == 0)
            {

                if (mainActivity.game.mode == 0) {
                    adType = 2;
                } else {
                    adType = 1;
                }

            }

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

            // Recorded before the asynchronous load so the guards above turn away duplicate
            // requests while this one is in flight.
            loading = true;
            lastLoadStartMs = System.nanoTime() / 1000000;
            AdRequest request = new AdRequest.Builder().build();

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

            // Only type 3 uses the rewarded-interstitial API and AdLoadCallback; types 0 to 2
            // share the interstitial API and PurchaseLoadCallback.
            if (adType == 3)
                RewardedInterstitialAd.load(mainActivity, adUnit, request, new AdLoadCallback(this, mainActivity));
            else
                InterstitialAd.load(mainActivity, adUnit, request, new PurchaseLoadCallback(this, mainActivity));
        } finally {
            // Runs even if a load call throws, so the parity alternation advances on failed
            // attempts too.
            loadCount++;
        }
    }

    /**
     * Loads a RewardedAd into loadedNativeAd. nativeLoading is set before the request, so repeated
     * calls send no second request while one is pending or an ad is held.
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

            RewardedAd.load(mainActivity, "ca-app-pub-XXXXXXXXXXXXXXXX/AD_UNIT_5", new AdRequest.Builder().build(), new RewardLoadCallback(this, mainActivity));
        } catch (Exception e1) {
            Level level1 = Level.SEVERE;
            String.valueOf(e1.getMessage());
        }
        Level level1 = Level.INFO;
    }

    /**
     * Returns false when the slot that matches adType is empty. For types 0 to 2 only
     * interstitialAd is checked, even if rewardedAd is filled. True means show was called, not
     * that the ad was seen.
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
                interstitialAd.show(mainActivity);
                break;
            case 3:
                RewardedInterstitialAd rewarded = rewardedAd;
                if (rewarded == null)
                    return false;
                // The earned reward goes to the callback.
                GameEventHandler callback = new GameEventHandler(this, mainActivity);
                rewarded.show(mainActivity, callback);
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Stores pendingType before showing the held rewarded ad with a code-15 ServerMessageHandler
     * that carries boostListener. If no ad is loaded, the exception is caught and nothing is
     * shown; isNativeLoaded reports whether one is ready.
     */
    public final synchronized void showWithCallback(final MainActivity mainActivity, Byte pendingType, BoostListener boostListener) {
        this.pendingType = pendingType;
        try {
            loadedNativeAd.show(mainActivity, new ServerMessageHandler(this, 15, boostListener));
        } catch (Exception e1) {
            Level level1 = Level.SEVERE;
            String.valueOf(e1.getMessage());
        }
        Level level1 = Level.INFO;
    }

    public final void showFormDialog(final MainActivity mainActivity) {
        GameEventHandler callback = new GameEventHandler(this, mainActivity);
        AppConstants networkMessageHandler = new AppConstants(9);
        // Both listeners are built before this check. Called off the main thread, the method
        // throws IllegalStateException instead of loading a form.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Method must be call on main thread.");
        }
        // The loaded form goes to callback, which shows it while consent is required. With no
        // form to build, the error goes to networkMessageHandler and nothing is shown.
        UserMessagingPlatform.loadConsentForm(mainActivity, callback, networkMessageHandler);
    }
}
