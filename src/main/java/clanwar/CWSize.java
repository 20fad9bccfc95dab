package clanwar;

/**
 * Clan war team sizes. The ordinal is the size's code and id on the wire and in settings:
 * 0 is 3v3, 1 is 5v5, 2 is 8v8 and 3 is 2v2. NONE stands for no particular size (a filter over
 * every size). The other names are the same sizes as other screens call them.
 */
public enum CWSize
{
    THREE_V_THREE, FIVE_V_FIVE, EIGHT_V_EIGHT, TWO_V_TWO, NONE;

    public static final CWSize[] VALUES = values();
    public static final CWSize[] BY_CODE = VALUES;
    public static final CWSize[] BY_INDEX = VALUES;

    public static final CWSize ANY = NONE, DEFAULT = NONE;
    public static final CWSize TINY = TWO_V_TWO, SMALL = THREE_V_THREE, MEDIUM = FIVE_V_FIVE, LARGE = EIGHT_V_EIGHT;
    /** The sizes in the order of the size spinner: 2v2, 3v3, 5v5, 8v8. */
    public static final CWSize FIRST = TWO_V_TWO, SECOND = THREE_V_THREE, THIRD = FIVE_V_FIVE, FOURTH = EIGHT_V_EIGHT;

    public final byte code = (byte) ordinal();
    public final int id = ordinal();

    /** The size with that name (TINY, SMALL, … included); an unknown name gives TINY. */
    public static CWSize fromName(String name)
    {
        try
        {
            return valueOf(name);
        }
        catch (Exception e)
        {
            switch (name)
            {
                case "SMALL": return SMALL;
                case "MEDIUM": return MEDIUM;
                case "LARGE": return LARGE;
                case "ANY": return ANY;
                default: return TINY;
            }
        }
    }
}
