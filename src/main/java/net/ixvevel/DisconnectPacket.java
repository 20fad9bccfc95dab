/*
 * Carries a disconnect notice made of two ints after a request-id header: a leading int that
 * decode skips and a destination client id that ends up in value.
 */
package net.ixvevel;

import app.packet2.RawPacket;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.logging.Level;
import logging.Logger;

public class DisconnectPacket extends Packet {
    public int value;

    /**
     * someInt is not stored; only the request id and destination client id are kept.
     */
    public DisconnectPacket(int requestID, int someInt, int destinationClientId) {
        super(PacketType.DISCONNECT);
        this.requestId = requestID;
        this.value = destinationClientId;
    }

    public DisconnectPacket() {
        super(PacketType.DISCONNECT);
    }

    /**
     * The parameter order differs from the constructor's: someInt comes before requestID here.
     */
    public static byte[] encode(PacketWriter writer, int someInt, int requestID, int destinationClientID) {
        try {
            writeHeaderWithRequestId(writer, PacketType.DISCONNECT, requestID);

            writer.writeInt(someInt);
            writer.writeInt(destinationClientID);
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

        reader.readInt();
        this.value = reader.readInt();

        return true;
    }
}
