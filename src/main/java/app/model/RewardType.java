package app.model;

/**
 * What a plasma reward was given for; the reward toast and the earn log name it.
 */
public enum RewardType
{
    DAILY_REWARD, ARENA_REWARD, VIDEO_REWARD, CLAN_WAR_REWARD, GENERIC_REWARD
}
