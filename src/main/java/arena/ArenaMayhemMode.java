package arena;

/**
 * Which arena matches a player queues for: normal, mayhem, or either. The code (0 to 2) is the
 * ordinal, as the spinner position and the settings store it.
 */
public enum ArenaMayhemMode {
    NORMAL, MAYHEM, ANY;

    public static final ArenaMayhemMode[] VALUES = values();
    public static final ArenaMayhemMode DEFAULT = NORMAL;

    public final byte code = (byte) ordinal();

    public byte getCode() {
        return code;
    }
}
