/*
 * Declares callbacks for a rewarded video ad's lifecycle, as reported by a mediation adapter:
 * loading or failing to load, opening, video start and completion, reward delivery, leaving the
 * app, closing, and metadata.
 */
package ads;

import android.os.Bundle;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdAdapter;

@Deprecated
public interface RewardedVideoListener
{
	void onAdLoaded(MediationRewardedVideoAdAdapter mediationRewardedVideoAdAdapter);

	void onAdOpened(MediationRewardedVideoAdAdapter mediationRewardedVideoAdAdapter);

	void onAdClosed(MediationRewardedVideoAdAdapter mediationRewardedVideoAdAdapter);

	void onRewarded(MediationRewardedVideoAdAdapter mediationRewardedVideoAdAdapter, RewardItem rewardItem);

	void onAdLeftApplication(MediationRewardedVideoAdAdapter mediationRewardedVideoAdAdapter);

	/**
	 * The int is passed through as the failure code; no range is defined here.
	 */
	void onAdFailedToLoad(MediationRewardedVideoAdAdapter mediationRewardedVideoAdAdapter, int i);

	void onVideoStarted(MediationRewardedVideoAdAdapter mediationRewardedVideoAdAdapter);

	void onVideoCompleted(MediationRewardedVideoAdAdapter mediationRewardedVideoAdAdapter);

	void onAdRewardedStart(MediationRewardedVideoAdAdapter mediationRewardedVideoAdAdapter);

	/**
	 * Metadata arrives without the adapter, unlike every other callback here.
	 */
	void onAdMetadata(Bundle bundle);
}
