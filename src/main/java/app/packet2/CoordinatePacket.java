/*
 * Reads a type-96 coordinate packet holding two ints and an optional third, and records the
 * frame's tick.
 */
package app.packet2;

import java.io.ByteArrayInputStream;
import lombok.SneakyThrows;

public final class CoordinatePacket extends BasePacket {
    public int xPos;
    public int yPos;
    public int zPos;

    @Override
    @SneakyThrows
    public final boolean read(Frame frame) {
        tick = frame.tick;
        PacketReader dis = new PacketReader(new ByteArrayInputStream(frame.data));
        xPos = dis.readInt();
        yPos = dis.readInt();
        // When the frame ends after y, z is set to 0 so a value from an earlier read on this
        // object does not remain.
        if (dis.available() > 0)
            zPos = dis.readInt();
        else
            zPos = 0;
        return true;
    }

    public CoordinatePacket() {
        super((byte) 96);
    }
}
