package items;

/**
 * The item mode byte of the item settings packet: three modes, by index.
 */
public final class ItemMode {
    public static final ItemMode[] VALUES = {new ItemMode(0), new ItemMode(1), new ItemMode(2)};

    public final int index;

    private ItemMode(int index) {
        this.index = index;
    }
}
