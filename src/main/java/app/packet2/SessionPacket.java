/*
 * Builds and parses packet type 36, which carries two ints, a host string, a title, a long expiry,
 * an optional color block of at most 16 bytes, an optional int and an optional flag. encodeServer
 * writes this layout with the host fixed to "SERVER". read consumes it, trims the title and
 * supplies defaults for missing trailing fields.
 */
package app.packet2;

import java.io.ByteArrayInputStream;
import java.util.logging.Level;

public final class SessionPacket
extends BasePacket {
    public int worldId;
    public int worldIndex;
    public String host;
    public String title;
    public long expiry;
    public byte[] colors;
    public boolean enabled;

    public SessionPacket() {
        super((byte)36);
    }

    /**
     * colors must hold at most 16 bytes for read to accept it; the trailing int is always 0 and
     * the flag false. Returns the writer's whole buffer, or null if a write throws, which includes
     * a null colors array.
     */
    public static byte[] encodeServer(PacketWriter packetWriter, int tick, int worldId, byte[] colors, int worldIndex, String title, long expiry) {
        try {
            BasePacket.writeHeader((byte)36, tick, packetWriter);
            // Wire order differs from parameter order: worldIndex is written second even though
            // colors comes before it in the signature.
            packetWriter.writeInt(worldId);
            packetWriter.writeInt(worldIndex);
            packetWriter.writeUTF("SERVER");
            packetWriter.writeUTF(title);
            packetWriter.writeLong(expiry);
            packetWriter.writeByte(colors.length);
            packetWriter.write(colors, 0, colors.length);
            packetWriter.writeInt(0);
            packetWriter.writeBoolean(false);
        }
        catch (Exception exception) {
            Level level = Level.SEVERE;
            exception.toString();
            return null;
        }
        return packetWriter.toByteArray();
    }

    @Override
    public final boolean read(Frame frame) {
        try {
            this.tick = frame.tick;
            PacketReader packetReader = new PacketReader(new ByteArrayInputStream(frame.data));
            int worldIdValue = packetReader.readInt();
            this.worldId = worldIdValue;
            int worldIndexValue = packetReader.readInt();
            this.worldIndex = worldIndexValue;
            this.host = packetReader.readUTF();
            this.title = packetReader.readUTF();
            // Titles longer than 200 chars keep only their first 200; for example, a 250-char
            // title keeps chars 0 to 199.
            if (this.title.length() > 200) {
                this.title = this.title.substring(0, 200);
            }
            long expiryValue = packetReader.readLong();
            this.expiry = expiryValue;
            // Each trailing field is read only while bytes remain, so a payload ending at the
            // expiry gives empty colors and enabled false.
            if (packetReader.available() > 0) {
                byte colorCount = packetReader.readByte();
                if (colorCount < 0 || colorCount > 16) {
                    throw new RuntimeException("INVALID ACCOUNT COLORS LENGTH!");
                }
                byte[] colorBytes = new byte[colorCount];
                this.colors = colorBytes;
                packetReader.readFully(this.colors, 0, colorCount);
            } else {
                this.colors = new byte[0];
            }
            // The int between the colors and the flag is read only to advance the stream and is
            // then dropped.
            if (packetReader.available() > 0) {
                packetReader.readInt();
            }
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
