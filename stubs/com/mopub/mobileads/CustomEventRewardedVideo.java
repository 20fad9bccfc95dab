// Stand-in for the MoPub SDK's CustomEventRewardedVideo: the base of a rewarded-video adapter that
// MoPub mediation drives. No MoPub mediation runs here, so only the app's own calls drive it.
package com.mopub.mobileads;

import android.app.Activity;

import com.mopub.common.LifecycleListener;

import java.util.Map;

public abstract class CustomEventRewardedVideo {
    public interface CustomEventRewardedVideoListener {
    }

    protected abstract boolean checkAndInitializeSdk(Activity launcherActivity, Map<String, Object> localExtras,
            Map<String, String> serverExtras) throws Exception;

    protected abstract LifecycleListener getLifecycleListener();

    protected abstract String getAdNetworkId();

    protected abstract void loadWithSdkInitialized(Activity activity, Map<String, Object> localExtras,
            Map<String, String> serverExtras) throws Exception;

    protected abstract void onInvalidate();

    protected abstract CustomEventRewardedVideoListener getVideoListenerForSdk();

    protected abstract boolean hasVideoAvailable();

    protected abstract void showVideo();
}
