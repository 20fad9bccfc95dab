/*
 * Bridges an ad SDK's rewarded video into MoPub's rewarded video custom event. A load configures
 * the SDK on first use and creates a V4VC ad. If the ad is not ready yet, the next availability
 * callback reports the load result. Showing plays the ad, or reports a playback error when none is
 * available. During playback, the start is forwarded at once and a reward is stored, then reported
 * or dropped when the attempt finishes. The ad, load flag and reward sit in static volatile
 * fields, so every instance shares one ad and one pending reward.
 */
package com.adcolony.V4VC;

import android.app.Activity;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;
import com.mopub.common.LifecycleListener;
import com.mopub.common.MoPubReward;
import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.CustomEventRewardedVideo;
import com.mopub.mobileads.CustomEventRewardedVideo.CustomEventRewardedVideoListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoManager;

import java.util.Map;

public class AdColonyRewardedAdapter extends CustomEventRewardedVideo
		implements AdColonyAdAvailabilityListener, AdColonyAdListener, AdColonyV4VCListener, LifecycleListener {

	/**
	 * Shared by all instances; set once by checkAndInitializeSdk and also used by
	 * hasVideoAvailable as a guard before the stored ad is touched.
	 */
	public static boolean sdkInitialized = false;

	/**
	 * Replaced on every load and read by hasVideoAvailable and showVideo.
	 */
	private static volatile AdColonyV4VCAd rewardedAd = null;
	// Set when the ad was not ready at load time; the next availability change reports the load result.
	private static volatile boolean loadPending = false;
	/**
	 * Written by the reward callback and consumed, then cleared, when the ad attempt finishes.
	 */
	private static volatile AdColonyV4VCReward pendingReward = null;

	@Override
	protected boolean checkAndInitializeSdk(Activity launcherActivity,
			Map serverExtras, Map localExtras) {
		MoPubLog.d("AdColonyRewardedAdapter.checkAndInitializeSdk");
		
		// Only the first call configures the SDK, registers this instance as its reward and
		// availability listener and returns true; every later call does nothing and returns false.
		if (!sdkInitialized) {
			AdColony.configure(launcherActivity, "", "YOUR_ADCOLONY_APP_ID",
					"YOUR_ADCOLONY_ZONE_ID");
			AdColony.addV4VCListener(this);
			AdColony.addAdAvailabilityListener(this);
			AdColony.resume(launcherActivity);
			sdkInitialized = true;
			return true;
		}

		return false;
	}

	@Override
	protected LifecycleListener getLifecycleListener() {
		MoPubLog.d("AdColonyRewardedAdapter.getLifecycleListener");
		return this;
	}

	@Override
	protected String getAdNetworkId() {
		MoPubLog.d("AdColonyRewardedAdapter.getAdNetworkId");
		return "YOUR_ADCOLONY_ZONE_ID";
	}

	@Override
	protected void loadWithSdkInitialized(Activity activity, Map serverExtras,
			Map localExtras) {
		MoPubLog.d("AdColonyRewardedAdapter.loadWithSdkInitialized");
		
		// Each load discards the previous ad; the new one asks for confirmation and sends its ad
		// events to this instance.
		rewardedAd = new AdColonyV4VCAd().withConfirmationDialog().withListener(this);

		// A ready ad is reported as loaded at once; otherwise the result waits for the next
		// availability change.
		if (rewardedAd.isReady()) {
			MoPubRewardedVideoManager.onRewardedVideoLoadSuccess(
					AdColonyRewardedAdapter.class, "YOUR_ADCOLONY_ZONE_ID");
		} else {
			loadPending = true;
		}
	}

	@Override
	protected void onInvalidate() {
		MoPubLog.d("AdColonyRewardedAdapter.onInvalidate");

	}

	@Override
	protected CustomEventRewardedVideoListener getVideoListenerForSdk() {
		MoPubLog.d("AdColonyRewardedAdapter.getVideoListenerForSdk");
		// Returns no listener; all events go through the static MoPubRewardedVideoManager calls
		// instead.
		return null;
	}

	@Override
	protected boolean hasVideoAvailable() {
		MoPubLog.d("AdColonyRewardedAdapter.hasVideoAvailable");
		// The initialization check comes first, so the stored ad is never queried before the SDK
		// was configured.
		return sdkInitialized && rewardedAd.isReady();
	}

	@Override
	protected void showVideo() {
		MoPubLog.d("AdColonyRewardedAdapter.showVideo");
		
		if (hasVideoAvailable()) {
			rewardedAd.show();
		} else {
			MoPubRewardedVideoManager.onRewardedVideoPlaybackError(
					AdColonyRewardedAdapter.class, "YOUR_ADCOLONY_ZONE_ID",
					MoPubErrorCode.VIDEO_PLAYBACK_ERROR);
		}
	}

	@Override
	public void onAdColonyAdAvailabilityChange(boolean available, String zoneID) {
		MoPubLog.d("AdColonyRewardedAdapter.onAdColonyAdAvailabilityChange " + available);
		// Changes that arrive with no load pending are ignored. Clearing the flag afterwards gives
		// one result per waiting load: a load while not ready, then a change to available, reports
		// success once, and any later change reports nothing.
		if (loadPending) {
			if (available) {
				MoPubRewardedVideoManager.onRewardedVideoLoadSuccess(
						AdColonyRewardedAdapter.class, "YOUR_ADCOLONY_ZONE_ID");
			} else {
				MoPubRewardedVideoManager.onRewardedVideoLoadFailure(
						AdColonyRewardedAdapter.class, "YOUR_ADCOLONY_ZONE_ID",
						MoPubErrorCode.UNSPECIFIED);
			}

			loadPending = false;
		}
	}

	@Override
	public void onAdColonyAdAttemptFinished(AdColonyAd ad) {
		MoPubLog.d("AdColonyRewardedAdapter.onAdColonyAdAttemptFinished");
		
		// Read and clear the stored reward before reporting, so a reward from one play is never
		// reported again for a later play. A completion is reported only when a stored reward
		// exists and it succeeded; otherwise the video is reported as closed.
		AdColonyV4VCReward reward = pendingReward;
		pendingReward = null;
		if (reward != null && reward.success()) {
			MoPubRewardedVideoManager.onRewardedVideoCompleted(
					AdColonyRewardedAdapter.class, "YOUR_ADCOLONY_ZONE_ID",
					MoPubReward.success(reward.name(), reward.amount()));
		} else {
			MoPubRewardedVideoManager.onRewardedVideoClosed(
					AdColonyRewardedAdapter.class, "YOUR_ADCOLONY_ZONE_ID");
		}
	}

	@Override
	public void onAdColonyAdStarted(AdColonyAd ad) {
		MoPubLog.d("AdColonyRewardedAdapter.onAdColonyAdStarted");
		
		// Forwarded directly, with no state kept.
		MoPubRewardedVideoManager.onRewardedVideoStarted(
				AdColonyRewardedAdapter.class, "YOUR_ADCOLONY_ZONE_ID");
	}

	@Override
	public void onAdColonyV4VCReward(AdColonyV4VCReward reward) {
		MoPubLog.d("AdColonyRewardedAdapter.onAdColonyV4VCReward");
		
		// Only stored here; a second reward before the attempt finishes overwrites the first, so
		// at most one completion is reported per attempt.
		pendingReward = reward;
	}

	/**
	 * None of the activity lifecycle callbacks do more than log.
	 */
	@Override
	public void onCreate(Activity activity) {
		MoPubLog.d("AdColonyRewardedAdapter.onCreate");
	}

	@Override
	public void onStart(Activity activity) {
		MoPubLog.d("AdColonyRewardedAdapter.onStart");
	}

	@Override
	public void onPause(Activity activity) {
		MoPubLog.d("AdColonyRewardedAdapter.onPause");
	}

	@Override
	public void onResume(Activity activity) {
		MoPubLog.d("AdColonyRewardedAdapter.onResume");
	}

	@Override
	public void onRestart(Activity activity) {
		MoPubLog.d("AdColonyRewardedAdapter.onRestart");
	}

	@Override
	public void onStop(Activity activity) {
		MoPubLog.d("AdColonyRewardedAdapter.onStop");
	}

	@Override
	public void onDestroy(Activity activity) {
		MoPubLog.d("AdColonyRewardedAdapter.onDestroy");

	}

	@Override
	public void onBackPressed(Activity activity) {
		MoPubLog.d("AdColonyRewardedAdapter.onBackPressed");

	}
}
