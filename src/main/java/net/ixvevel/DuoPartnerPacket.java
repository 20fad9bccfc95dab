/*
 * Encodes and decodes a desired duo partner message: after a request-id header come two partner
 * ids and a timeout, each a four-byte int, written and read in the same order.
 */
package net.ixvevel;

import app.packet2.RawPacket;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.logging.Level;
import logging.Logger;

public class DuoPartnerPacket extends Packet {

    public int partnerIdA;
    public int partnerIdB;
    public int timeout;

    public DuoPartnerPacket() {
        super(PacketType.DESIRED_DUO_PARTNER);
    }

    public static byte[] encode(PacketWriter writer, int requestID, int partnerIdA, int partnerIdB, int timeout) {
        try {
            writeHeaderWithRequestId(writer, PacketType.DESIRED_DUO_PARTNER, requestID);
            writer.writeInt(partnerIdA);
            writer.writeInt(partnerIdB);
            // On any write failure the exception is logged and null is returned instead of bytes.
            writer.writeInt(timeout);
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

        partnerIdA = reader.readInt();
        partnerIdB = reader.readInt();
        // The timeout is optional on read; a payload holding only the two partner ids decodes with
        // timeout 0.
        if (reader.available() > 0) {
            this.timeout = reader.readInt();
        } else {
            this.timeout = 0;
        }
        return true;
    }
}
