package app.model;

import ads.AdInfo;

/**
 * Told how a reward video that the player asked for goes: granted, finished, skipped or closed.
 */
public interface RewardListener
{
    void onRewardedStarted(int coins);

    void onRewardGranted(AdInfo adInfo);

    void onRewardedFinished();

    void onRewardedSkipped();

    void onRewardedClosed();
}
