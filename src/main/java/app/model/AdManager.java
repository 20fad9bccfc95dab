package app.model;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.logging.Level;

import ads.AdInfo;
import app.game.PowerType;
import logging.Logger;
import software.torrozo.nebulous.application.MainActivity;
import software.torrozo.nebulous.models.AdType;

/**
 * MainActivity's ads: the interstitial shown between games and the reward video that pays a
 * temporary boost. Both are full-screen ads of the Mobile Ads SDK; one of each is held at a time.
 * An account that removed ads (bought, or told so by the server) gets neither.
 */
public class AdManager
{
    /** Told when the player closes an interstitial. */
    public interface DismissListener
    {
        void onInterstitialDismissed();
    }

    private static final String INTERSTITIAL_UNIT = "ca-app-pub-XXXXXXXXXXXXXXXX/INTERSTITIAL";
    private static final String INTERSTITIAL_UNIT_SP = "ca-app-pub-XXXXXXXXXXXXXXXX/INTERSTITIAL_SP";
    private static final String REWARD_UNIT = "ca-app-pub-XXXXXXXXXXXXXXXX/REWARD";
    /** Least time between two full-screen ads. */
    private static final int MIN_SECONDS_BETWEEN_ADS = 60;

    private final MainActivity activity;
    private final ClientListener appState;
    private Activity context;
    private Application application;

    /** Set by a "remove_ads" purchase of this session. */
    public boolean adsDisabled = false;
    /** Set from the account's RemoveAds flag on the server. */
    public boolean removeAds = false;
    /** Server flags of the account, kept with the ad settings. */
    public boolean alternateClick = false;
    public boolean serverMail = false;

    private boolean initialized = false;
    private boolean paused = false;
    private boolean showing = false;
    private long lastShownMs = Long.MIN_VALUE / 2;

    private AppOpenAd interstitial = null;
    private boolean interstitialLoading = false;
    private AdType adType = null;

    private AppOpenAd rewardVideo = null;
    private boolean rewardLoading = false;
    private boolean rewardFailed = false;
    private RewardListener listener = null;
    private PowerType pendingBoost = null;
    private PowerType boostReward = null;

    public AdManager(MainActivity activity, ClientListener appState)
    {
        this.activity = activity;
        this.appState = appState;
    }

    public void setContext(Activity context, Application application)
    {
        this.context = context;
        this.application = application;
    }

    public boolean isInitialized()
    {
        return initialized;
    }

    public void initialize(MainActivity mainActivity, boolean loadAd)
    {
        initialized = true;
        if (context == null)
            setContext(mainActivity, mainActivity.getApplication());
        MobileAds.initialize(mainActivity, status -> Logger.log(Level.INFO, "Ads initialized"));
        if (loadAd)
            loadAd(mainActivity, mainActivity.getApplication(), false);
    }

    public boolean isAdFree()
    {
        return adsDisabled || removeAds;
    }

    /** No full-screen ad is on screen and the last one closed long enough ago. */
    public boolean isAllowed()
    {
        return !showing && secondsSinceLastAd() >= MIN_SECONDS_BETWEEN_ADS;
    }

    /**
     * True when at least frequency games have ended since the last interstitial and at least
     * minSeconds have passed since it.
     */
    public boolean shouldShowAd(int gamesSinceLastAd, int frequency, int minSeconds)
    {
        return !isAdFree() && !showing && frequency > 0 && gamesSinceLastAd >= frequency
                && secondsSinceLastAd() >= minSeconds;
    }

    private long secondsSinceLastAd()
    {
        return (System.currentTimeMillis() - lastShownMs) / 1000;
    }

    public boolean isAdLoaded()
    {
        return interstitial != null;
    }

    public AdType getAdType()
    {
        return adType;
    }

    /** Requests an interstitial for a later game; single-player games use their own ad unit. */
    public void loadAd(Activity activity, Application application, boolean singlePlayer)
    {
        setContext(activity, application);
        if (!initialized)
            initialize(this.activity, false);
        if (isAdFree() || interstitialLoading || interstitial != null)
            return;
        interstitialLoading = true;
        AppOpenAd.load(application, singlePlayer ? INTERSTITIAL_UNIT_SP : INTERSTITIAL_UNIT, new AdRequest.Builder().build(), 1,
                new AppOpenAd.AppOpenAdLoadCallback()
                {
                    @Override
                    public void onAdLoaded(AppOpenAd ad)
                    {
                        interstitialLoading = false;
                        interstitial = ad;
                        // The network serves static full-screen ads.
                        adType = AdType.MOPUB_STATIC;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error)
                    {
                        interstitialLoading = false;
                        Logger.log(Level.INFO, "Interstitial failed to load: " + error.getMessage());
                    }
                });
    }

    /** Shows the loaded interstitial; false when none is loaded or the activity is paused. */
    public boolean showAd()
    {
        final AppOpenAd ad = interstitial;
        if (ad == null || context == null || paused || isAdFree())
            return false;
        interstitial = null;
        ad.setFullScreenContentCallback(new FullScreenContentCallback()
        {
            @Override
            public void onAdShowedFullScreenContent()
            {
                showing = true;
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError error)
            {
                showing = false;
                Logger.log(Level.INFO, "Interstitial failed to show: " + error.getMessage());
            }

            @Override
            public void onAdDismissedFullScreenContent()
            {
                showing = false;
                lastShownMs = System.currentTimeMillis();
                activity.onInterstitialDismissed();
            }
        });
        ad.show(context);
        return true;
    }

    public void setListener(RewardListener listener)
    {
        this.listener = listener;
    }

    /** A reward video is loaded and can be watched. */
    public boolean isReady()
    {
        return rewardVideo != null;
    }

    /** The last reward video request found none. */
    public boolean hasFailed()
    {
        return rewardFailed;
    }

    /** Requests a reward video unless one is loaded or on its way. */
    public void loadAd()
    {
        if (rewardVideo != null || rewardLoading)
            return;
        if (!initialized)
            initialize(activity, false);
        rewardLoading = true;
        rewardFailed = false;
        Context appContext = application != null ? application : activity;
        AppOpenAd.load(appContext, REWARD_UNIT, new AdRequest.Builder().build(), 1, new AppOpenAd.AppOpenAdLoadCallback()
        {
            @Override
            public void onAdLoaded(AppOpenAd ad)
            {
                rewardLoading = false;
                rewardVideo = ad;
                if (listener != null)
                    listener.onRewardedFinished();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error)
            {
                rewardLoading = false;
                rewardFailed = true;
                Logger.log(Level.INFO, "Reward video failed to load: " + error.getMessage());
                if (listener != null)
                    listener.onRewardedFinished();
            }
        });
    }

    public void retryLoad()
    {
        rewardFailed = false;
        loadAd();
    }

    /** Plays the loaded reward video; watching it to the end earns boost. */
    public void startReward(PowerType boost)
    {
        final AppOpenAd ad = rewardVideo;
        if (ad == null || context == null)
            return;
        rewardVideo = null;
        pendingBoost = boost;
        ad.setFullScreenContentCallback(new FullScreenContentCallback()
        {
            private boolean shown = false;

            @Override
            public void onAdShowedFullScreenContent()
            {
                shown = true;
                showing = true;
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError error)
            {
                showing = false;
                pendingBoost = null;
                if (listener != null)
                    listener.onRewardedSkipped();
            }

            @Override
            public void onAdDismissedFullScreenContent()
            {
                showing = false;
                lastShownMs = System.currentTimeMillis();
                if (shown && pendingBoost != null)
                {
                    boostReward = pendingBoost;
                    appState.logReward("boost_" + boostReward, 1);
                    if (listener != null)
                        listener.onRewardGranted(new AdInfo(REWARD_UNIT, boostReward));
                }
                pendingBoost = null;
                if (listener != null)
                    listener.onRewardedClosed();
            }
        });
        ad.show(context);
    }

    /** The boost that the last watched reward video earned, once; null when none. */
    public PowerType takeBoostReward()
    {
        PowerType reward = boostReward;
        boostReward = null;
        return reward;
    }

    public void onPause()
    {
        paused = true;
    }

    public void onForeground(Application application)
    {
        paused = false;
        this.application = application;
    }

    /** Drops the held ads and the activity they would show on. */
    public void destroyAds()
    {
        interstitial = null;
        rewardVideo = null;
        listener = null;
        context = null;
    }
}
