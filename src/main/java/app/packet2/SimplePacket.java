/*
 * One class serves several simple packet types selected by packetKind, which typeFor turns into
 * the type byte passed to the base constructor. Reading stores the tick and consumes an optional
 * int, except kind 2, which reads nothing and reports failure.
 */
package app.packet2;

import java.io.ByteArrayInputStream;
import lombok.SneakyThrows;

public final class SimplePacket extends BasePacket {
    public final int packetKind;

    @Override
    @SneakyThrows
    public final boolean read(Frame frame) {
        byte[] data = frame.data;
        int tick = frame.tick;
        // The default label shares case 0's block, so kind 4 and any unknown kind are read exactly
        // like kind 0.
        switch (packetKind) {
            default:
            case 0: {
                this.tick = tick;
                PacketReader dis = new PacketReader(new ByteArrayInputStream(data));
                // The optional int is read and discarded; an empty frame is accepted.
                if (dis.available() > 0)
                    dis.readInt();
                return true;
            }
            case 1: {
                this.tick = tick;
                PacketReader dis = new PacketReader(new ByteArrayInputStream(data));
                if (dis.available() > 0)
                    dis.readInt();
                return true;
            }
            // Kind 2 returns false without recording the tick.
            case 2:
                return false;
            case 3: {
                this.tick = tick;
                PacketReader dis = new PacketReader(new ByteArrayInputStream(data));
                if (dis.available() > 0)
                    dis.readInt();
                return true;
            }
        }
    }

    // packet type byte for each kind
    private static byte typeFor(int packetKind) {
        // Kinds 1 to 4 get their own type bytes; kind 0 and every other value fall back to 0x25.
        switch (packetKind) {
            case 1: return 0x70;
            case 2: return 0x39;
            case 3: return 0x63;
            case 4: return 0x45;
            default: return 0x25;
        }
    }

    public SimplePacket(int packetKind) {
        super(typeFor(packetKind));
        this.packetKind = packetKind;
    }
}
