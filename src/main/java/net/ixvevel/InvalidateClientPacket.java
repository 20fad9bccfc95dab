/*
 * Encodes and decodes a client invalidation message: a UTF message, a value int and an extra int
 * after a request-id header. The two encoders differ only in what they put in the first two
 * fields, and decode skips the message and keeps the two ints.
 */
package net.ixvevel;

import app.packet2.RawPacket;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.logging.Level;
import logging.Logger;

public class InvalidateClientPacket extends Packet {

    public int value;
    public long timestamp = 0;
    public long expiry = 0;
    public boolean flag = false;
    public int extra = 0;

    public InvalidateClientPacket() {
        super(PacketType.INVALIDATE_CLIENT);
    }

    public static byte[] encode(PacketWriter writer, int requestID, int value, int extra) {
        try {
            writeHeaderWithRequestId(writer, PacketType.INVALIDATE_CLIENT, requestID);

            // This form sends an empty message with the caller's value.
            writer.writeUTF("");
            writer.writeInt(value);
            writer.writeInt(extra);
        } catch (Exception e) {
            Logger.log(Level.SEVERE, "Exception occurred writing data.\n" + e.toString(), e);
            return null;
        }

        return writer.toBytes();
    }

    public static byte[] encodeWithMessage(PacketWriter writer, int requestID, String message, int extra) {
        try {
            writeHeaderWithRequestId(writer, PacketType.INVALIDATE_CLIENT, requestID);

            // This form sends the message text, or an empty string for null, with the value fixed
            // at -1.
            writer.writeUTF(message == null ? "" : message);
            writer.writeInt(-1);
            writer.writeInt(extra);
        } catch (Exception e) {
            Logger.log(Level.SEVERE, "Exception occurred writing data.\n" + e.toString(), e);
            return null;
        }

        return writer.toBytes();
    }

    @Override
    public boolean decode(RawPacket raw) throws IOException {
        this.requestId = raw.requestId;
        DataInputStream reader = new PacketInputStream(new ByteArrayInputStream(raw.data));

        reader.readUTF();
        this.value = reader.readInt();
        // extra is optional on read and defaults to 0 when the payload ends after value.
        if (reader.available() > 0) {
            this.extra = reader.readInt();
        } else {
            this.extra = 0;
        }
        return true;
    }
}
