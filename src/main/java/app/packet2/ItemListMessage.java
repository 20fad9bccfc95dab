/*
 * Parses an item list packet: a leading byte picks an Effect from a lookup table, then come flags,
 * a short count and a byte-sized list of id and UTF string pairs, each appended to items as an
 * ItemEntry.
 */
package app.packet2;

import app.game.Effect;
import items.ItemEntry;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;

public final class ItemListMessage extends BasePacket {
    public final ArrayList items = new ArrayList();

    public int count;
    public int flags;
    public Effect kind;

    public ItemListMessage() {
        super((byte) 113);
    }

    @Override
    public boolean read(Frame frame) {
        try {
            PacketReader in = new PacketReader(new ByteArrayInputStream(frame.data));
            byte value = in.readByte();
            try {
                // Any failure of the table lookup, such as a negative or too large index, falls
                // back to the default value instead of aborting the parse.
                kind = Effect.ITEM_LIST_VALUES[value];
            } catch (Exception e) {
                kind = Effect.DEFAULT_ITEM_LIST_VALUE;
            }
            flags = in.readByte();
            count = in.readShort();
            // The entry count is a signed byte, so counts of 128 and above read as negative and
            // the loop adds nothing.
            byte itemCount = in.readByte();
            for (int i = 0; i < itemCount; i++) {
                int id = in.readInt();
                String s = in.readUTF();
                items.add(new ItemEntry(id, s));
            }
            return true;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
