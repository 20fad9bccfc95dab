/*
 * Decodes a type-89 frame into a kind, an int timestamp and two booleans, in that fixed order. The
 * tick is left unchanged.
 */
package app.packet2;

import app.game.Effect;

import java.io.ByteArrayInputStream;

public final class StateInfoPacket extends BasePacket {
    public StateInfoPacket() {
        super((byte)89);
    }
    /**
     * Before any read, these fields default to timestamp -1, active true and locked false.
     */
    public Effect kind;
    public int timestamp = -1;
    public boolean active = true;
    public boolean locked = false;

    @Override
    public final boolean read(Frame f) {
        try {
            byte[] b = f.data;
            PacketReader d = new PacketReader(new ByteArrayInputStream(b));
            byte b11 = d.readByte();
            // Bytes outside 0 to 5 map to Effect.DEFAULT_KIND instead of failing.
            this.kind = b11 >= 0 && b11 < 6 ? Effect.KINDS[b11] : Effect.DEFAULT_KIND;

            this.timestamp = d.readInt();
            this.active = d.readBoolean();
            this.locked = d.readBoolean();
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
