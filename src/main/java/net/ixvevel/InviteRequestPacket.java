package net.ixvevel;

import java.util.logging.Level;

import logging.Logger;

/**
 * Asks the server to invite a player, named by account id or by name. Both forms carry both
 * fields: the account id is -1 in the by-name form and the name is empty in the other.
 */
public class InviteRequestPacket extends Packet {
    public InviteRequestPacket() {
        super(PacketType.INVITE);
    }

    public static byte[] encode(PacketWriter writer, int requestId, int accountId, int protocolVersion) {
        return write(writer, requestId, accountId, "", protocolVersion);
    }

    public static byte[] encodeByName(PacketWriter writer, int requestId, String playerName, int protocolVersion) {
        return write(writer, requestId, -1, playerName, protocolVersion);
    }

    private static byte[] write(PacketWriter writer, int requestId, int accountId, String playerName, int protocolVersion) {
        try {
            writeHeaderWithRequestId(writer, PacketType.INVITE, requestId);
            writer.writeInt(accountId);
            writer.writeUTF(playerName);
            writer.writeShort(protocolVersion);
        } catch (Exception e) {
            Logger.log(Level.SEVERE, "Exception occurred writing data. " + e.toString(), e);
            return null;
        }
        return writer.toBytes();
    }
}
