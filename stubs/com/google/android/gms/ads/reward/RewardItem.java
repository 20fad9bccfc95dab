// Stand-in for Google Mobile Ads' RewardItem: what a rewarded ad pays out. The stand-in networks
// load nothing, so none is earned unless a test's own call hands one over.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
