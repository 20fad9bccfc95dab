package settings;

/**
 * Immutable id, name and value.
 */
public final class ItemInfo {
    public final int id;
    public final String name;
    public final enums.InviteStatus value;

    public ItemInfo(int id, String name, enums.InviteStatus value) {
        this.id = id;
        this.name = name;
        this.value = value;
    }
}
