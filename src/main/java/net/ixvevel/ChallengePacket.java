package net.ixvevel;

import app.packet2.RawPacket;
import app.game.ServerCapacity;
import software.torrozo.nebuluous_engine.ChallengeType;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.logging.Level;
import logging.Logger;

/**
 * A challenge to another player. The client sends the kind, the target and the match options; the
 * server delivers an incoming challenge with the sender's id and the challenger's account id and
 * name.
 */
public class ChallengePacket extends Packet {
    public int senderId;
    public int challengerId;
    public String challengerName;

    public ChallengePacket() {
        super(PacketType.CHALLENGE);
    }

    public static byte[] encode(PacketWriter writer, int requestId, ChallengeType type, int targetId, boolean ranked,
            ServerCapacity capacity, int protocolVersion, boolean isPrivate, boolean spectatable) {
        try {
            writeHeaderWithRequestId(writer, PacketType.CHALLENGE, requestId);
            writer.writeByte(type.ordinal());
            writer.writeInt(targetId);
            writer.writeBoolean(ranked);
            writer.writeByte(capacity.ordinal());
            writer.writeBoolean(isPrivate);
            writer.writeBoolean(spectatable);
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
        senderId = in.readInt();
        challengerId = in.readInt();
        challengerName = in.readUTF();
        return true;
    }
}
