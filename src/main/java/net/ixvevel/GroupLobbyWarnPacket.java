/*
 * Encodes and reads a group lobby warning: after a request-id header come the lobby id as an int,
 * the faction as a one-byte LobbyType ordinal and a match id int.
 */
package net.ixvevel;

import app.packet2.RawPacket;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.logging.Level;
import software.torrozo.nebuluous_engine.lobbies.LobbyType;
import logging.Logger;

public class GroupLobbyWarnPacket extends Packet {

    public GroupLobbyWarnPacket() {
        super(PacketType.GROUP_LOBBY_WARN);
    }

    public static byte[] encode(PacketWriter writer, int requestID, int lobbyId, LobbyType faction, int matchId) {
        try {
            writeHeaderWithRequestId(writer, PacketType.GROUP_LOBBY_WARN, requestID);
            writer.writeInt(lobbyId);
            // A null faction makes the write fail; the failure is logged and null is returned.
            writer.writeByte(faction.ordinal());
            writer.writeInt(matchId);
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

        // Decode reads the fields in encode's order but keeps only the request id; the match id is
        // read only if bytes remain.
        reader.readInt();
        LobbyType.fromOrdinal(reader.readByte());
        if (reader.available() > 0) {
            reader.readInt();
        }
        return true;
    }

}
