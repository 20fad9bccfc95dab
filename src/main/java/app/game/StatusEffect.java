package app.game;

/**
 * The state a HUD status slot of the game view shows: the local player's ability, team role,
 * bonus and debuff. NONE shows nothing.
 */
public enum StatusEffect {
    NONE,
    ABILITY_READY, ABILITY_CHARGING, ABILITY_ACTIVE,
    TEAM_CARRYING, TEAM_DEFENDING,
    BONUS_LOW, BONUS_MEDIUM, BONUS_HIGH, BONUS_MAX,
    DEBUFF_WEAK, DEBUFF_STRONG
}
