package net.ixvevel;

import app.packet2.RawPacket;
import app.game.InviteStatus;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.logging.Level;
import logging.Logger;

/**
 * An invitation. The client answers one with a status and the invite id; the server delivers a
 * new one with its kind, the inviter's account id and name.
 */
public class InvitePacket extends Packet {
    public InviteStatus inviteType;
    public int accountId;
    public String name;

    public InvitePacket() {
        super(PacketType.INVITE);
    }

    public static byte[] encode(PacketWriter writer, int requestId, InviteStatus status, int inviteId, int protocolVersion) {
        try {
            writeHeaderWithRequestId(writer, PacketType.INVITE, requestId);
            writer.writeByte(status.ordinal());
            writer.writeInt(inviteId);
            writer.writeShort(protocolVersion);
        } catch (Exception e) {
            Logger.log(Level.SEVERE, "Exception occurred writing data. " + e.toString(), e);
            return null;
        }
        return writer.toBytes();
    }

    @Override
    public boolean decode(RawPacket raw) throws IOException {
        requestId = raw.requestId;
        DataInputStream in = new PacketInputStream(new ByteArrayInputStream(raw.data));
        inviteType = InviteStatus.fromByte(in.readByte());
        accountId = in.readInt();
        name = in.readUTF();
        return true;
    }
}
