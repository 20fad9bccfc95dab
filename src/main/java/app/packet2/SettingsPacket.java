/*
 * Consumes a type-58 frame: it records the tick, then reads an item-kind byte, a mode byte, a
 * boolean and two optional ints, in that order. Lookups run only on in-range values, and no
 * decoded value is stored in a field.
 */
package app.packet2;

import app.game.TimeUtil;
import items.ItemKind;
import items.ItemMode;

import java.io.ByteArrayInputStream;

public final class SettingsPacket extends BasePacket {

    @Override
    public final boolean read(Frame f) {
        try {
            byte[] b = f.data;
            tick = f.tick;
            PacketReader s1 = new PacketReader(new ByteArrayInputStream(b));
            byte i = s1.readByte();
            ItemKind k = ItemKind.of(i);

            byte z = s1.readByte();
            // Only mode indexes 0 to 2 are looked up, so other bytes are passed over without an
            // exception.
            if (z >= 0 && z < 3) {
                ItemMode bb = ItemMode.VALUES[z];
            }

            boolean l = s1.readBoolean();
            if ( s1.available()  > 0) {
                int r = s1.readInt();
            }
            if ( s1.available() > 0) {
                int q = s1.readInt();

                byte[] bb_v = TimeUtil.emptyBytes;
                // Only values from 100 to 2000 are scaled: for example, 125 / 50 = 2.5 rounds to
                // 3, and 2000 gives 40.
                if (q >= 100 && q <= 2000) {
                    int q11 = Math.round(q / 50f);
                    int h = q11;
                }
            }
            return true;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public SettingsPacket(){
        super((byte) 58);
    }

    // Rethrows any exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
