/*
 * Decodes a type-85 zone list: a zone kind, a size, an offset and an extra value, then three
 * counted sections read in order: ids, flags and entries. Each list is cleared just before its
 * section is read, so a full read replaces earlier contents. A failure partway through leaves
 * later lists holding the previous read's data. The tick is not updated.
 */
package app.packet2;

import app.game.Effect;
import zones.ZoneEntry;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

public final class ZoneListPacket extends BasePacket {
    public Effect zone;

    public int size;
    public int offset;
    public int extra;


    public final ArrayList entries = new ArrayList();
    public final ArrayList ids = new ArrayList();
    public final ArrayList flags = new ArrayList();

    public ZoneListPacket(){
        super((byte) 85);
    }

    @Override
    public final boolean read(Frame f) {
        try {
            byte[] b = f.data;
            PacketReader s = new PacketReader(new ByteArrayInputStream(b));
            byte zz = s.readByte();
            // Bytes outside 0 to 5 fall back to Effect.DEFAULT_KIND.
            this.zone = zz >= 0 && zz < 6 ? Effect.KINDS[zz] : Effect.DEFAULT_KIND;

            // The size is a signed byte widened to int, so it ranges from -128 to 127.
            this.size = s.readByte();
            this.offset = s.readInt();
            this.extra = s.readCompactInt();

            // Each section count is a signed byte; a count of 128 or more reads as negative, its
            // loop adds nothing, and that list stays empty.
            byte arraySize = s.readByte();
            ArrayList cc_array = this.ids;
            cc_array.clear();
            for (int i = 0; i < arraySize; i++) {
                cc_array.add(s.readCompactInt());
            }

            byte flagsSize = s.readByte();
            ArrayList f_array = this.flags;
            f_array.clear();
            for (int i = 0; i < flagsSize; i++) {
                f_array.add(s.readCompactInt());
            }

            byte counterSize = s.readByte();
            ArrayList c_array = this.entries;
            c_array.clear();
            for (int i = 0; i < counterSize; i++) {
                ZoneEntry m = new ZoneEntry();
                int data = s.readInt();
                m.id = data;

                String name = s.readUTF();
                m.name = name;


                // The entry data length is a signed byte, so an entry holds at most 127 bytes; a
                // negative length aborts the read with an IOException.
                int v = s.readByte();
                if (v < 0) {
                    throw new IOException("Invalid zone data size: " + v);
                }
                byte[] value = new byte[v];
                s.readFully(value);

                m.data = value;


                c_array.add(m);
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
