package software.torrozo.nebuluous_engine;

public enum GameMode {
    FFA, //Free for all
    FFA_TIME,
    TEAMS, //Team up mode
    TEAMS_TIME,
    CTF, //Capture the flag
    SURVIVAL, //Survival mode
    SOCCER,
    FFA_CLASSIC,
    DOMINATION,
    FFA_ULTRA,
    ZA,
    PAINT,
    TEAM_DEATHMATCH,
    X,
    X2,
    X3,
    X4,
    X5,
    SPLIT_16X,
    X6,
    X7,
    CAMPAIGN;

    public static final GameMode[] modes = GameMode.values();

    /**
     * Decodes a byte ordinal and returns null when it is negative or out of range. New modes must
     * go at the end so existing bytes keep their meaning.
     */
    public static GameMode fromOrdinal(byte ordinal) {
        return ordinal >= 0 && ordinal < modes.length ? modes[ordinal] : null;
    }
}
