// Stand-in for Google Mobile Ads' (play-services-ads, not served here) MediationRewardedVideoAdAdapter:
// the type of a mediated rewarded-video network adapter that the rewarded-video callbacks name.
package com.google.android.gms.ads.reward.mediation;

public interface MediationRewardedVideoAdAdapter {
}
