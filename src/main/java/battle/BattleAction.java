package battle;

/**
 * What a player asks of a battle royale match. The ordinal is the wire byte of
 * BATTLE_ROYALE_ACTION, so constants must only be appended.
 */
public enum BattleAction {
    INVALID, REGISTER, UNREGISTER, JOIN_MY_MATCH;

    public static final BattleAction[] VALUES = values();

    /** Negative or unknown bytes give INVALID. */
    public static BattleAction fromId(byte id) {
        return id < 0 || id >= VALUES.length ? INVALID : VALUES[id];
    }
}
