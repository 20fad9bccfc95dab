/*
 * Builds and reads a request for the battle royale list, carrying a request id and an int starting
 * index.
 */
package net.ixvevel;

import app.packet2.RawPacket;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.logging.Level;
import logging.Logger;

public class BattleRoyaleListRequestPacket extends Packet {

    public BattleRoyaleListRequestPacket() {
        super(PacketType.BATTLE_ROYALE_LIST_REQUEST);
    }

    /**
     * The starting index is written as a full int after the header; on a write failure the error
     * is logged and null is returned.
     */
    public static byte[] encode(PacketWriter writer, int requestID, int startingIndex) {
        try {
            writeHeaderWithRequestId(writer, PacketType.BATTLE_ROYALE_LIST_REQUEST, requestID);
            writer.writeInt(startingIndex);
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

        // The index is optional on read, so a payload ending after the header still decodes and
        // returns true.
        if (reader.available() > 0) {
            reader.readInt();
        }
        return true;
    }
}
