/*
 * Shows a full-screen app-open ad when the app process comes back to the foreground, but only if
 * the user was on the main activity when they left. Activity callbacks track which activity is
 * visible and keep the latest MainActivity. Pausing that activity starts a load, and the
 * process-level onStart tries to show the ad. A loaded ad is cached in appOpenAd with its load
 * time and stays usable for four hours. Whether anything loads depends on the activity's ad
 * controller, its account and a seeded random draw against showProbability.
 */
package software.torrozo.nebulous.models;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;
import java.util.Random;
import java.util.logging.Level;

import logging.Logger;
import software.torrozo.nebulous.application.MainActivity;

public class AppOpenManager implements Application.ActivityLifecycleCallbacks, DefaultLifecycleObserver {

    /**
     * Public and mutable; set by the load callback and cleared on dismissal, which makes
     * isAdAvailable false so the next MainActivity pause loads a new ad.
     */
    public AppOpenAd appOpenAd = null;
    private MainActivity currentActivity;

    private final Application application;
    /**
     * Follows the most recently started or resumed activity; wasOnMainScreen copies it at each
     * pause so the show decision uses the screen the user left from.
     */
    private boolean onMainScreen = true;
    private boolean wasOnMainScreen = true;
    /**
     * Static, so it is shared by every instance; a failed show never sets it, and only a dismissal
     * clears it.
     */
    public static boolean isShowingAd = false;
    /**
     * With the default 0, shouldShowAd always returns false because nextDouble is never below 0,
     * so nothing loads until a caller raises this.
     */
    public double showProbability = 0;
    public long loadTime = 0;

    public AppOpenManager(Application application) {
        this.application = application;
        this.application.registerActivityLifecycleCallbacks(this);
        // The process lifecycle reports onStart once when the app as a whole returns to the
        // foreground, not for each activity switch.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @Override
    public void onStart(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStart(owner);
        showAdIfAvailable();

        Logger.log(Level.INFO, "onStart");
    }

    @Override
    public void onCreate(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onCreate(owner);
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onDestroy(owner);
    }

    @Override
    public void onPause(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onPause(owner);
    }

    @Override
    public void onResume(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onResume(owner);
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStop(owner);
    }

    private boolean shouldShowAd() {
        if (currentActivity == null)
            return false;

        // The "not allowed" block is bypassed when no account is signed in (id -1). Ad-free users
        // are always excluded.
        if ((!currentActivity.adController.isAllowed() && currentActivity.account.getAccountId() != -1) || currentActivity.adController.isAdFree())
            return false;

        // Fixed seed, so the same seed always gives the same decision
        Random r = new Random(currentActivity.settings.randomSeed);
        // For example, a draw of 0.42 passes with showProbability 0.5 and fails with 0.4.
        if (r.nextDouble() >= showProbability)
            return false;

        // Initializes the controller as a side effect of the check, so it is ready before a load
        // is requested.
        if (!currentActivity.adController.isInitialized())
            currentActivity.adController.initialize(currentActivity, false);
        return true;
    }

    public void showAdIfAvailable() {
        // The probability gate is not checked again here; it only applies when loadAd decides
        // whether to fetch.
        if (!canShowAd())
            return;

        Logger.log(Level.INFO, "Showing ad.");

        FullScreenContentCallback fullScreenContentCallback =
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Clearing both fields lets a later pause reload and a later foreground
                        // show again.
                        appOpenAd = null;
                        isShowingAd = false;
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        Logger.log(Level.SEVERE, adError.getMessage());
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        isShowingAd = true;
                    }
                };
        appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
        appOpenAd.show(currentActivity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // A null activity also counts as the main screen.
        onMainScreen = activity == null || activity instanceof MainActivity;
        if (activity instanceof MainActivity)
            currentActivity = (MainActivity) activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        onMainScreen = activity == null || activity instanceof MainActivity;
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Taken before the next activity starts and overwrites onMainScreen.
        wasOnMainScreen = onMainScreen;
        if (activity instanceof MainActivity)
            loadAd();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Drops the reference so a destroyed activity is never passed to show.
        if (activity == currentActivity)
            currentActivity = null;
    }

    public void loadAd() {
        // Skips the request while a fresh cached ad exists or any gate in shouldShowAd fails.
        if (isAdAvailable() || !shouldShowAd())
            return;

        AdRequest request = createAdRequest();

        AppOpenAd.load(
                application,
                "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
                request,
                1, new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Logger.log(Level.SEVERE, loadAdError.getMessage());
                    }

                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        appOpenAd = ad;
                        // Read by wasLoadedWithin to expire the cached ad.
                        loadTime = (new Date()).getTime();
                    }
                });
    }

    private boolean canShowAd() {
        // Every condition must hold: a tracked MainActivity, the last pause on the main screen, no
        // ad on screen, no ad-free status and a fresh cached ad.
        return currentActivity != null && wasOnMainScreen && !isShowingAd && !currentActivity.adController.isAdFree() && isAdAvailable();
    }

    private AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    public boolean isAdAvailable() {
        // An ad loaded 3 hours 59 minutes ago is still available, while one loaded 4 hours ago is
        // not.
        return appOpenAd != null && wasLoadedWithin(4);
    }

    private boolean wasLoadedWithin(long hours) {
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        // For 4 hours the limit is 14,400,000 ms, and the comparison is strict.
        return dateDifference < numMilliSecondsPerHour * hours;
    }

}
