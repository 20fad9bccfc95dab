// Stand-in for Google Mobile Ads' OnUserEarnedRewardListener: told when a rewarded ad pays out.
// The stand-in network loads no ad, so it is only told when a test's own call says so.
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
