package ads;

import app.game.PowerType;

/**
 * The reward video that granted a reward: its ad unit and the boost it paid.
 */
public final class AdInfo
{
    public final String adUnitId;
    public final PowerType reward;

    public AdInfo(String adUnitId, PowerType reward)
    {
        this.adUnitId = adUnitId;
        this.reward = reward;
    }
}
