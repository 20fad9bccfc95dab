/*
 * Parses packet type 104: a long timestamp, int width and height, a title, a length-prefixed color
 * block of at most 16 bytes, and a note. After those come an optional int that is read and dropped
 * and an optional active flag. Unlike AccountPacket, ProfilePacket2 and SessionPacket, the color
 * block here is always read.
 */
package app.packet2;

import java.io.ByteArrayInputStream;

public final class PlayerAliasPacket
extends BasePacket {
    public long timestamp;
    public int width;
    public int height;
    public String title;
    public byte[] colors;
    public String note;
    public boolean active;

    public PlayerAliasPacket() {
        super((byte)104);
    }

    @Override
    public final boolean read(Frame frame) {
        try {
            this.tick = frame.tick;
            PacketReader packetReader = new PacketReader(new ByteArrayInputStream(frame.data));
            long time = packetReader.readLong();
            this.timestamp = time;
            int widthValue = packetReader.readInt();
            this.width = widthValue;
            int heightValue = packetReader.readInt();
            this.height = heightValue;
            this.title = packetReader.readUTF();
            byte colorCount = packetReader.readByte();
            // A count outside 0 to 16 aborts with a RuntimeException; a payload shorter than the
            // count makes readFully throw.
            if (colorCount < 0 || colorCount > 16) {
                throw new RuntimeException("INVALID ALIAS COLORS LENGTH!");
            }
            byte[] colorBytes = new byte[colorCount];
            this.colors = colorBytes;
            packetReader.readFully(this.colors, 0, colorCount);
            this.note = packetReader.readUTF();
            // Only the two trailing fields are optional, so a payload that ends right after the
            // note gives active false.
            if (packetReader.available() > 0) {
                packetReader.readInt();
            }
            boolean isActive = packetReader.available() > 0 ? packetReader.readBoolean() : false;
            this.active = isActive;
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
