// Stand-in for the MoPub SDK's MoPubRewardedVideoManager: where adapters report rewarded-video
// events. The app registers no MoPub listener, so each event is only logged.
package com.mopub.mobileads;

import com.mopub.common.MoPubReward;
import com.mopub.common.logging.MoPubLog;

public final class MoPubRewardedVideoManager {
    private MoPubRewardedVideoManager() {
    }

    private static void report(String event, Class<?> adapter, String adUnitId, Object detail) {
        MoPubLog.d(event + " " + adapter.getSimpleName() + " " + adUnitId + (detail == null ? "" : " " + detail));
    }

    public static void onRewardedVideoLoadSuccess(Class<? extends CustomEventRewardedVideo> adapter, String adUnitId) {
        report("loaded", adapter, adUnitId, null);
    }

    public static void onRewardedVideoLoadFailure(Class<? extends CustomEventRewardedVideo> adapter, String adUnitId,
            MoPubErrorCode error) {
        report("load failed", adapter, adUnitId, error);
    }

    public static void onRewardedVideoStarted(Class<? extends CustomEventRewardedVideo> adapter, String adUnitId) {
        report("started", adapter, adUnitId, null);
    }

    public static void onRewardedVideoPlaybackError(Class<? extends CustomEventRewardedVideo> adapter, String adUnitId,
            MoPubErrorCode error) {
        report("playback failed", adapter, adUnitId, error);
    }

    public static void onRewardedVideoClosed(Class<? extends CustomEventRewardedVideo> adapter, String adUnitId) {
        report("closed", adapter, adUnitId, null);
    }

    public static void onRewardedVideoCompleted(Class<? extends CustomEventRewardedVideo> adapter, String adUnitId,
            MoPubReward reward) {
        report("completed", adapter, adUnitId, reward.getLabel() + " x" + reward.getAmount());
    }
}
