/*
 * Carries a shutdown countdown as a single byte. Unlike most packets here, its header has no
 * request id, and decode never sets one.
 */
package net.ixvevel;

import app.packet2.RawPacket;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.logging.Level;
import logging.Logger;

public class ServerShutdownWarningPacket extends Packet {
    public int secondsLeft;

    public ServerShutdownWarningPacket() {
        super(PacketType.SERVER_SHUTDOWN_WARNING);
    }

    public static byte[] encode(PacketWriter writer, int secondsLeft) {
        try {
            writeHeader(writer, PacketType.SERVER_SHUTDOWN_WARNING);
            // Only one byte is written, so decode returns the count as a signed byte from -128 to
            // 127.
            writer.writeByte(secondsLeft);
        } catch (Exception e) {
            Logger.log(Level.SEVERE, "Exception occurred writing data. " + e.toString(), e);
            return null;
        }

        return writer.toBytes();
    }

    @Override
    public boolean decode(RawPacket raw) throws IOException {
        PacketInputStream reader = new PacketInputStream(new ByteArrayInputStream(raw.data));

        secondsLeft = reader.readByte();
        return true;
    }
}
