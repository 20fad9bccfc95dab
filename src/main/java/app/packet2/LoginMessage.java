/*
 * Parses a login packet into client id, version, a name capped at 200 characters and a timestamp,
 * copying the frame tick. When bytes remain after the timestamp, one trailing int is consumed and
 * its value dropped.
 */
package app.packet2;

import java.io.ByteArrayInputStream;

public final class LoginMessage extends BasePacket {
    public int clientId;
    public int version;
    public String name;
    public long timestamp;

    public LoginMessage() {
        super((byte) 46);
    }

    @Override
    public boolean read(Frame frame) {
        try {
            tick = frame.tick;
            PacketReader in = new PacketReader(new ByteArrayInputStream(frame.data));
            clientId = in.readInt();
            version = in.readInt();
            name = in.readUTF();
            // Longer names keep only their first 200 chars; a 250-char name keeps indexes 0 to
            // 199.
            if (name.length() > 200) {
                name = name.substring(0, 200);
            }
            timestamp = in.readLong();
            if (in.available() > 0) {
                in.readInt();
            }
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
