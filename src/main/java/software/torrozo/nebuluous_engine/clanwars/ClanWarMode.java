package software.torrozo.nebuluous_engine.clanwars;

public enum ClanWarMode
{
    ALL, FFA_TIME, TEAMS, TEAMS_TIME, CTF, SURVIVAL, SOCCER, FFA_CLASSIC, FFA, DOMINATION, FFA_ULTRA, ZA, PAINT, TEAM_DEATHMATCH, X, X2, X3, X4, X5, SPLIT_16X;

    /**
     * Cached because values() allocates per call. allValues[i] has ordinal i.
     */
    public static final ClanWarMode[] allValues = values();
}
