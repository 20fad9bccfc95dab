package items;

/**
 * One item of a player's item list: its id and name, its data bytes, its kind, whether it is
 * equipped and how many are held.
 */
public class ItemEntry {
    public int id;
    public String name;
    public byte[] data;
    public ItemKind kind;
    public boolean equipped;
    public byte quantity;

    public ItemEntry() {
    }

    public ItemEntry(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
