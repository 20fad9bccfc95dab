package net.ixvevel;

import app.packet2.RawPacket;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.logging.Level;
import logging.Logger;

/**
 * Asks the lobby to put the client into a game: by game id, by game name, or beside a friend
 * (-1 for none). Client to server only.
 */
public class EnterGameRequestPacket extends Packet {

    public EnterGameRequestPacket() {
        super(PacketType.ENTER_GAME_REQUEST);
    }

    public static byte[] encode(PacketWriter writer, int requestId, int protocolVersion, int gameId, String name, int friendId) {
        try {
            writeHeaderWithRequestId(writer, PacketType.ENTER_GAME_REQUEST, requestId);
            writer.writeInt(gameId);
            writer.writeUTF(name != null ? name : "");
            writer.writeInt(friendId);
            writer.writeShort(protocolVersion);
        } catch (Exception e) {
            Logger.log(Level.SEVERE, "Exception occurred writing data. " + e.toString(), e);
            return null;
        }
        return writer.toBytes();
    }

    /**
     * The same request for a clan house room: the room's MapSize code goes before the protocol
     * version.
     */
    public static byte[] encode(PacketWriter writer, int requestId, int protocolVersion, int gameId, String name, int friendId,
            app.game.MapSize room) {
        try {
            writeHeaderWithRequestId(writer, PacketType.ENTER_GAME_REQUEST, requestId);
            writer.writeInt(gameId);
            writer.writeUTF(name != null ? name : "");
            writer.writeInt(friendId);
            writer.writeByte(room.ordinal());
            writer.writeShort(protocolVersion);
        } catch (Exception e) {
            Logger.log(Level.SEVERE, "Exception occurred writing data. " + e.toString(), e);
            return null;
        }
        return writer.toBytes();
    }

    public static byte[] encodeTicket(PacketWriter writer, int requestId, int protocolVersion, app.game.GameTicket ticket) {
        return encode(writer, requestId, protocolVersion, ticket.gameId, ticket.name, ticket.friendId);
    }
}
