/*
 * Parses a mode sync packet: an int id followed by two ordinal bytes that select entries from two
 * Effect tables.
 */
package app.packet2;

import app.game.Effect;
import java.io.ByteArrayInputStream;

public final class ModeSyncMessage extends BasePacket {
    public int id;
    public Effect modeA;
    public Effect modeB;

    public ModeSyncMessage() {
        super((byte) 59);
    }

    @Override
    public boolean read(Frame frame) {
        try {
            PacketReader in = new PacketReader(new ByteArrayInputStream(frame.data));
            id = in.readInt();
            byte ordinalA = in.readByte();
            // Out-of-range ordinals are clamped to 0 rather than failing, so 7 and -1 both become
            // 0; table A accepts 0 to 4, table B below 0 to 5.
            if (ordinalA < 0 || ordinalA >= 5) ordinalA = 0;
            modeA = Effect.MODE_A_VALUES[ordinalA];
            byte ordinalB = in.readByte();
            if (ordinalB < 0 || ordinalB >= 6) ordinalB = 0;
            modeB = Effect.MODE_B_VALUES[ordinalB];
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
