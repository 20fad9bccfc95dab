package chat;

/** The outcome of a group chat request, by its wire byte (the ordinal). */
public enum ChatMessageInfo {
    CREATE_SUCCESS, CREATE_FAILED_FULL, JOIN_SUCCESS, JOIN_FAILED_FULL, JOIN_FAILED_NOT_FOUND, LEAVE_SUCCESS, UNKNOWN;

    private static final ChatMessageInfo[] VALUES = values();

    /** The outcome with that byte; bytes out of range give UNKNOWN. */
    public static ChatMessageInfo fromByte(byte b) {
        return b >= 0 && b < VALUES.length ? VALUES[b] : UNKNOWN;
    }
}
