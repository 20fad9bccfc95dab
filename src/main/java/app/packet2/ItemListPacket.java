/*
 * Decodes a type-51 item list into a map id, an enabled flag, a category and a list of ItemEntry
 * objects. The list is cleared on each read, so it holds only the latest frame's entries; a count
 * of zero leaves it empty. The tick is left unchanged.
 */
package app.packet2;

import app.game.Effect;
import items.ItemEntry;
import items.ItemKind;
import items.ItemKinds;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

public final class ItemListPacket extends BasePacket {
    public int mapId;

    public Effect category;
    public boolean enabled;


    /**
     * Holds the ItemEntry objects added by read.
     */
    public final ArrayList items = new ArrayList();

    public ItemListPacket() {
        super((byte) 51);
    }

    @Override
    public final boolean read(Frame f) {
        try {
            byte[] b = f.data;
            PacketReader d = new PacketReader(new ByteArrayInputStream(b));
            this.mapId = d.readInt();

            // Bit 0 is the enabled flag, the remaining bits select the category.
            byte c = d.readByte();
            enabled = (c & 0b00000001) == 1;
            // Example: byte 0x07 gives enabled true and category index 3. Any index of 5 or more
            // falls back to category 0.
            byte k = (byte)((c & 0b11111110) >>> 1);
            byte cc = k < 5 ? k : 0b000;
            this.category = Effect.CATEGORIES[cc];

            // The count is a signed byte, so 128 or more reads as negative and the loop adds
            // nothing.
            byte count = d.readByte();
            ArrayList z = this.items;
            z.clear();
            for (int i = 0; i < count; i++) {
                ItemEntry qq = new ItemEntry();
                String name = d.readUTF();
                qq.name = name;

                // The data length is a signed byte, so an entry holds at most 127 bytes; a
                // negative length aborts the read with an IOException.
                int s = d.readByte();
                if (s < 0) {
                    throw new IOException("Invalid item data size: " + s);
                }
                byte[] h = new byte[s];
                d.readFully(h);
                qq.data = h;

                int id = d.readInt();
                qq.id = id;

                byte ko = d.readByte();
                // Bits 4 to 6 give the kind and bit 7 the equipped flag; for example, 0xA0 gives
                // kind 2 with equipped true.
                byte mm = (byte)((ko & 0b01110000) >>> 4);
                boolean eq = (((ko & 0b10000000) >>> 7) == 1);
                qq.equipped = eq;
                ItemKind j = ItemKind.of(mm);
                qq.kind = j;
                byte kill = j.code;
                ItemKinds.resolve(j);

                byte quantity = d.readByte();
                qq.quantity = quantity;
                z.add(qq);
            }

            return true;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Rethrows any exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
