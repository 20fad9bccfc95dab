/*
 * Packs and unpacks a movement control message: angle, speed, mode, a flags byte, an offset byte,
 * an int and a final scaled value. Encode and decode must use the same scaling bounds, since each
 * scaled value is read with the bounds it was written with.
 */
package net.ixvevel;

import app.packet2.RawPacket;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.logging.Level;
import logging.Logger;

public class ControlPacket extends Packet {
    public float angle;
    public float speed;
    public byte mode;
    public byte level;
    public byte extra;
    public int count;
    public Float duration;

    public ControlPacket() {
        super(PacketType.CONTROL);
    }

    public static byte[] encode(PacketWriter writer, int requestID, float angle, float speed, byte mode, boolean flagBit0, boolean flagBit1, boolean flagBit2, boolean flagBit5, boolean flagBit3, boolean flagBit4, int offset, int sizeOffset, float accumulatedOffset) {
        // Each flag sets one bit of a single byte: bit 0 for flagBit0, bit 1 for flagBit1, bit 2
        // for flagBit2, bit 3 for flagBit3, bit 4 for flagBit4 and bit 5 for flagBit5; for example
        // flagBit0 and flagBit3 alone give 0b1001, which is 9.
        int bitMask = flagBit0 ? 1 : 0;
        try {
            writeHeaderWithRequestId(writer, PacketType.CONTROL, requestID);

            writer.writeScaledShort(angle, 0f, (float) (Math.PI * 2));
            writer.writeScaledByte(speed, 0f, 1f);
            writer.writeByte(mode); // mode
            bitMask |= flagBit1 ? 0b10 : 0;
            bitMask |= flagBit2 ? 0b100 : 0;
            bitMask |= flagBit4 ? 0b10000 : 0;
            bitMask |= flagBit3 ? 0b1000 : 0;
            bitMask |= flagBit5 ? 0b100000 : 0;
            writer.writeByte(bitMask);
            writer.writeByte(offset);
            writer.writeInt(sizeOffset);
            writer.writeScaledByte(accumulatedOffset, 1f, 3f);
        } catch (Exception e) {
            Logger.log(Level.SEVERE, "Exception occurred writing data. " + e.toString(), e);
            return null;
        }

        return writer.toBytes();
    }

    @Override
    public boolean decode(RawPacket raw) throws IOException {
        this.requestId = raw.requestId;
        PacketInputStream reader = new PacketInputStream(new ByteArrayInputStream(raw.data));

        this.angle = reader.readScaledShort(0, (float) (Math.PI * 2));
        this.speed = reader.readScaledByte(0, 1);
        this.mode = reader.readByte(); // mode
        // Decode reads by position, so the flags byte lands in level, offset in extra, sizeOffset
        // in count and accumulatedOffset in duration.
        this.level = reader.readByte();
        // The last three fields are optional on read and default to -1, 0 and 1.9 when the payload
        // ends early.
        if (reader.available() > 0)
            this.extra = reader.readByte();
        else
            this.extra = -1;
        if (reader.available() > 0)
            this.count = reader.readInt();
        else
            this.count = 0;
        if (reader.available() > 0)
            this.duration = reader.readScaledByte(1, 3);
        else
            this.duration = 1.9f;
        return true;
    }
}
