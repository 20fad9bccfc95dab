package items;

/**
 * The kind of an item as the item list packs it: a 3-bit code, 0 to 7.
 */
public final class ItemKind {
    private static final ItemKind[] BY_CODE = new ItemKind[8];

    static {
        for (int i = 0; i < BY_CODE.length; i++)
            BY_CODE[i] = new ItemKind((byte) i);
    }

    public final byte code;

    private ItemKind(byte code) {
        this.code = code;
    }

    /** The kind with the low three bits of code. */
    public static ItemKind of(byte code) {
        return BY_CODE[code & 7];
    }
}
