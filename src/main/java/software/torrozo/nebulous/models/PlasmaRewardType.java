/*
 * Six reward kinds, ordinals 0 (DAILY_REWARD) through 5 (END_MISSION), no members.
 */
package software.torrozo.nebulous.models;

public enum PlasmaRewardType {
    DAILY_REWARD,
    ARENA_REWARD,
    VIDEO_REWARD,
    CLAN_WAR_REWARD,
    GENERIC_REWARD,
    END_MISSION;
}
