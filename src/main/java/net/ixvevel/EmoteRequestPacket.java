/*
 * Encodes and decodes an emote request: after a request-id header come a one-byte emote id, then a
 * sequence int and a target id int.
 */
package net.ixvevel;

import app.packet2.RawPacket;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.logging.Level;
import logging.Logger;

public class EmoteRequestPacket extends Packet {

    public byte emoteId = 0;
    public int targetId = 0;
    public int seq;

    public EmoteRequestPacket() {
        super(PacketType.EMOTE_REQUEST);
    }

    /**
     * The parameters list targetId before seq, but the wire order is emoteId, seq, targetId, and
     * decode reads that wire order.
     */
    public static byte[] encode(PacketWriter writer, int requestID, int emoteId, int targetId, int seq) {
        try {
            writeHeaderWithRequestId(writer, PacketType.EMOTE_REQUEST, requestID);
            writer.writeByte(emoteId);
            writer.writeInt(seq);
            writer.writeInt(targetId);
        } catch (Exception e) {
            Logger.log(Level.SEVERE, "Exception occurred writing data. " + e.toString(), e);
            return null;
        }

        return writer.toBytes();
    }

    @Override
    public boolean decode(RawPacket raw) throws IOException {
        this.requestId = raw.requestId;
        DataInputStream reader = new PacketInputStream(new ByteArrayInputStream(raw.data));

        this.emoteId = reader.readByte();
        // Both ints are optional on read and each defaults to 0, so a payload of just the emote
        // byte decodes with seq 0 and targetId 0, and a payload with one int fills only seq.
        if (reader.available() > 0) {
            this.seq = reader.readInt();
        } else {
            this.seq = 0;
        }
        if (reader.available() > 0) {
            this.targetId = reader.readInt();
        } else {
            this.targetId = 0;
        }
        return true;
    }
}
