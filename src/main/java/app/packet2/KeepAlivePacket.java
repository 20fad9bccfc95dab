/*
 * Reads a type-3 keep-alive frame, keeping the frame and tick and extracting the int at the second
 * position as a game server address that toString prints in dotted form.
 */
package app.packet2;

import app.text.StringPad;
import java.io.ByteArrayInputStream;
import lombok.SneakyThrows;

public final class KeepAlivePacket extends BasePacket {
    public int gsAddress;
    public RawPacket frame;

    @Override
    @SneakyThrows
    public final boolean read(Frame frame) {
        // The frame must be a RawPacket, otherwise this cast throws ClassCastException before
        // anything is read.
        this.frame = (RawPacket) frame;
        tick = frame.tick;
        PacketReader dis = new PacketReader(new ByteArrayInputStream(frame.data));
        dis.readInt(); // leading value is ignored
        gsAddress = dis.readInt();
        if (dis.available() > 0)
            dis.readInt(); // optional trailing value is ignored
        return true;
    }

    @Override
    public final String toString() {
        // The low byte of gsAddress is printed first, so 0x0100007F prints as 127.0.0.1.
        return StringPad.concat("KEEP_ALIVE: gsaddress ",
                String.format("%d.%d.%d.%d",
                        gsAddress & 0xFF, (gsAddress >>> 8) & 0xFF, (gsAddress >>> 16) & 0xFF, (gsAddress >>> 24) & 0xFF));
    }

    public KeepAlivePacket() {
        super((byte) 3);
    }
}
