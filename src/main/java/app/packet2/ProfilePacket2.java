/*
 * Parses packet type 25: name, tag, an int score and a long expiry, then optional colors, an
 * ElementType rank and an enabled flag, each read only while bytes remain. There is no encoder
 * here.
 */
package app.packet2;

import app.game.ElementType;

import java.io.ByteArrayInputStream;

public final class ProfilePacket2
extends BasePacket {
    public String name;
    public String tag;
    public int score;
    public long expiry;
    public byte[] colors;
    public ElementType rank;
    public boolean enabled;

    public ProfilePacket2() {
        super((byte)25);
    }

    @Override
    public final boolean read(Frame frame) {
        try {
            this.tick = frame.tick;
            PacketReader packetReader = new PacketReader(new ByteArrayInputStream(frame.data));
            this.name = packetReader.readUTF();
            this.tag = packetReader.readUTF();
            this.score = packetReader.readInt();
            this.expiry = packetReader.readLong();
            // With no bytes left after the expiry, colors becomes an empty array and the later
            // fields take their defaults, so a payload may end after any optional field.
            if (packetReader.available() > 0) {
                byte colorCount = packetReader.readByte();
                // Counts outside 0 to 16 abort the read with a RuntimeException.
                if (colorCount < 0 || colorCount > 16) {
                    throw new RuntimeException("INVALID ALIAS COLORS LENGTH!");
                }
                byte[] colorBytes = new byte[colorCount];
                this.colors = colorBytes;
                packetReader.readFully(this.colors, 0, colorCount);
            } else {
                this.colors = new byte[0];
            }
            // Rank falls back to ElementType.NONE and enabled to false when absent. Unlike
            // AccountPacket and SessionPacket, no int is read between the colors and the following
            // fields.
            this.rank = packetReader.available() > 0 ? ElementType.fromCode(packetReader.readByte()) : ElementType.NONE;
            boolean isEnabled = packetReader.available() > 0 ? packetReader.readBoolean() : false;
            this.enabled = isEnabled;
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
