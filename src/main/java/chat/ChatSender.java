package chat;

/** What happened to a group chat member, by its wire byte (the ordinal). */
public enum ChatSender {
    JOINED, LEFT, UNKNOWN;

    private static final ChatSender[] VALUES = values();

    /** The change with that byte; bytes out of range give UNKNOWN. */
    public static ChatSender fromByte(byte b) {
        return b >= 0 && b < VALUES.length ? VALUES[b] : UNKNOWN;
    }
}
