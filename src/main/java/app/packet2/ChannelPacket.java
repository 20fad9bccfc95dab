/*
 * Parses packet type 103: a long time, an int mode, and a kind byte mapped to an Effect. Only for
 * kinds whose id is 1 or 2 does it then read an int value and a string. read fills the public
 * fields from a Frame, and there is no encoder.
 */
package app.packet2;

import app.game.Effect;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class ChannelPacket
extends BasePacket {
    public long time;
    public int mode;
    public Effect kind;
    public int value;
    public String text;

    public ChannelPacket() {
        super((byte)103);
    }

    @Override
    public final boolean read(Frame frame) {
        try {
            DataInputStream dataInputStream = new PacketReader(new ByteArrayInputStream(frame.data));
            long timeValue = dataInputStream.readLong();
            this.time = timeValue;
            int modeValue = dataInputStream.readInt();
            this.mode = modeValue;
            byte kindId = dataInputStream.readByte();
            // Bytes outside 0 to 2 map to Effect.UNKNOWN_SHORT. The branch below tests that
            // Effect's id, and when it is skipped, value and text keep whatever they held before.
            this.kind = kindId >= 0 && kindId < 3 ? Effect.SHORT_BY_INDEX[kindId] : Effect.UNKNOWN_SHORT;
            byte kindCode = this.kind.id;
            if (kindCode == 1 || kindCode == 2) {
                int valueRead = dataInputStream.readInt();
                this.value = valueRead;
                String textRead = dataInputStream.readUTF();
                this.text = textRead;
            }
            return true;
        }
        catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T)throwable;
    }
}
