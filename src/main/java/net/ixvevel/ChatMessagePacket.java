/*
 * Encodes and decodes public chat messages. The wire order is sender, message, channel, timestamp,
 * an alias-colour length byte with its bytes, and a theme ordinal byte. Both encoders write this
 * order, and decode reads it back, treating the two trailing parts as optional.
 */
package net.ixvevel;

import app.packet2.RawPacket;

import app.game.Theme;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.logging.Level;
import logging.Logger;

public class ChatMessagePacket extends Packet {
    public String sender;
    public Theme colorType;
    public byte[] aliasColors;
    public String message;
    public int channel;
    public long timestamp;

    public ChatMessagePacket() {
        super(PacketType.PUBLIC_CHAT_MESSAGE);
    }

    /**
     * Short form for a client that only sends text: the sender is empty, channel -1, timestamp 0,
     * an alias-colour length of 0 with no bytes, then a theme byte of 0.
     */
    public static byte[] encode(PacketWriter writer, int requestID, String message) {
        try {
            writeHeaderWithRequestId(writer, PacketType.PUBLIC_CHAT_MESSAGE, requestID);
            writer.writeUTF("");
            writer.writeUTF(message);
            writer.writeInt(-1);
            writer.writeLong(0);
            writer.writeByte(0);
            writer.writeByte(0);
        } catch (Exception e) {
            Logger.log(Level.SEVERE, "Exception occurred writing data.\n" + e.toString(), e);
            return null;
        }

        return writer.toBytes();
    }

    /**
     * Full form: the colour length goes out as one byte before the colours themselves, so three
     * colours give a length byte of 3 followed by three bytes; a null aliasColors or colorType
     * makes the write fail, which is logged and returns null.
     */
    public static byte[] encodeFull(PacketWriter writer, int requestID, String sender, Theme colorType, byte[] aliasColors, String message, int channel, long timestamp) {
        try {
            writeHeaderWithRequestId(writer, PacketType.PUBLIC_CHAT_MESSAGE, requestID);

            writer.writeUTF(sender);
            writer.writeUTF(message);
            writer.writeInt(channel);
            writer.writeLong(timestamp);
            writer.writeByte(aliasColors.length);
            writer.write(aliasColors, 0, aliasColors.length);
            writer.writeByte(colorType.ordinal());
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

        this.sender = reader.readUTF();
        this.message = reader.readUTF();
        this.channel = reader.readInt();
        this.timestamp = reader.readLong();

        // Each trailing part is read only if bytes remain, so shorter payloads decode with an
        // empty colour array and Theme.DEFAULT.
        if (reader.available() > 0) {
            aliasColors = new byte[reader.readByte()];
            // Lengths above 16 abort decoding with a RuntimeException before any colour bytes are
            // read.
            if (aliasColors.length > 16)
                throw new RuntimeException("INVALID ALIAS COLORS LENGTH!");
            reader.readFully(aliasColors, 0, aliasColors.length);
        }
        else {
            aliasColors = new byte[0];
        }

        if (reader.available() > 0) {
            this.colorType = Theme.fromId(reader.readByte());
        }
        else {
            this.colorType = Theme.DEFAULT;
        }

        return true;
    }

}
