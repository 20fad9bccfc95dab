package software.torrozo.nebuluous_engine.clanwars;

/**
 * The clan war modes (and, as ACCOUNT and CLAN, the scopes a list is shown for). Packets and
 * settings store a mode by its ordinal, which is also its id and code.
 */
public enum ClanWarMode
{
    ALL, FFA_TIME, TEAMS, TEAMS_TIME, CTF, SURVIVAL, SOCCER, FFA_CLASSIC, FFA, DOMINATION, FFA_ULTRA, ZA, PAINT, TEAM_DEATHMATCH, X, X2, X3, X4, X5, SPLIT_16X,
    ACCOUNT, CLAN;

    /**
     * Cached because values() allocates per call. allValues[i] has ordinal i.
     */
    public static final ClanWarMode[] allValues = values();
    public static final ClanWarMode[] VALUES = allValues;
    public static final ClanWarMode[] BY_CODE = allValues;
    public static final ClanWarMode[] BY_INDEX = allValues;

    /** The default clan war mode. */
    public static final ClanWarMode CW_DEFAULT = FFA_TIME;
    /** The modes in the order of the clan war mode spinner. */
    public static final ClanWarMode FIRST = FFA_TIME, SECOND = SURVIVAL, THIRD = FFA_ULTRA, FOURTH = CTF;
    /** The modes in the order of the clan war history filter; STANDARD is every mode. */
    public static final ClanWarMode STANDARD = ALL, ALTERNATE = FFA_TIME, EXTENDED = SURVIVAL, SPECIAL = FFA_ULTRA;
    /** Team modes, offered in the three smaller sizes only. */
    public static final ClanWarMode LIMITED_FIRST = CTF, LIMITED_SECOND = SOCCER, LIMITED_THIRD = DOMINATION;

    public final int id = ordinal();
    public final byte code = (byte) ordinal();

    /** The mode with that name; an unknown name gives CW_DEFAULT. */
    public static ClanWarMode fromName(String name)
    {
        try
        {
            return valueOf(name);
        }
        catch (Exception e)
        {
            return CW_DEFAULT;
        }
    }
}
