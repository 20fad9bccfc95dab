// Stand-in for Google Mobile Ads' rewarded.RewardItem: what a rewarded ad pays out (type and
// amount). None is earned unless a test's own call hands one over.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    String getType();

    int getAmount();
}
