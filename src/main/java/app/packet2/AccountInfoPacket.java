/*
 * Decodes a type-40 frame: it copies the frame's tick, then reads two ints, a UTF string and
 * another int in that fixed order. Up to two optional trailing fields follow, and each is read
 * only while bytes remain. A read failure escapes unchanged through sneakyThrow.
 */
package app.packet2;

import app.game.Tier;

import java.io.ByteArrayInputStream;

public final class AccountInfoPacket extends BasePacket {

    @Override
    public final boolean read(Frame f) {
        try {
            byte[] b = f.data;
            tick = f.tick;
            PacketReader d4 = new PacketReader(new ByteArrayInputStream(b));
            int regionCode = d4.readInt();
            int timestamp = d4.readInt();
            String username = d4.readUTF();
            int f5 = d4.readInt();
            if ( d4.available() > 0) {
                byte b7 = d4.readByte();
                // Only tier indexes 0 to 7 are looked up, so a byte such as 9 or -1 is passed over
                // instead of throwing.
                if (b7 >= 0 && b7 < 8) {
                    Tier t = Tier.VALUES[b7];
                }
            }
            // The short comes after the optional tier byte and is read only if bytes are still
            // left.
            if ( d4.available() > 0) {
                int v = d4.readShort();
            }
            return true;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public AccountInfoPacket(){
        super((byte) 40);
    }

    // Rethrows any exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
