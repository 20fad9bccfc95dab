/*
 * Mission objectives, reached in two ways: fromCode maps a numeric code through a fixed table, and
 * fromOrdinal reads the enum position directly. Because of this, the same number can give
 * different objectives.
 */
package software.torrozo.nebuluous_engine.missions;

public enum Objective
{
    UNKNOWN, WIN, KILL_ALL_BOTS, SURVIVE, SCORE;

    public static final Objective[] allValues = values();

    public static Objective fromCode(int code)
    {
        Objective rv;

        // Codes 1..15 are grouped by objective, and 0, negatives and anything above 15 give
        // UNKNOWN. For example, code 1 gives KILL_ALL_BOTS and code 10 gives WIN.
        switch (code)
        {
            case 1:
            case 3:
            case 5:
            case 6:
            case 8:
            case 11:
            case 12:
            case 15:
                rv = Objective.KILL_ALL_BOTS;
                break;
            case 2:
            case 4:
            case 7:
            case 9:
            case 13:
                rv = Objective.SURVIVE;
                break;
            case 14:
                rv = Objective.SCORE;
                break;
            case 10:
                rv = Objective.WIN;
                break;
            default:
                rv = Objective.UNKNOWN;
                break;
        }

        return rv;
    }
    
    /**
     * Ordinal 1 gives WIN here, unlike fromCode(1); bytes outside 0..4 give UNKNOWN.
     */
    public static Objective fromOrdinal(byte ordinal)
    {
        return (ordinal < 0 || ordinal >= allValues.length) ? UNKNOWN : allValues[ordinal];
    }
}
