/*
 * Builds and reads an action message for a battle royale match: a request-id header, then the
 * battle id as an int and the action as a one-byte ordinal.
 */
package net.ixvevel;

import app.packet2.RawPacket;

import battle.BattleAction;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.logging.Level;
import logging.Logger;

public class BattleRoyaleActionPacket extends Packet {

    public BattleRoyaleActionPacket() {
        super(PacketType.BATTLE_ROYALE_ACTION);
    }

    /**
     * Returns null after logging if any write throws, so callers must check for null before
     * sending.
     */
    public static byte[] encode(PacketWriter writer, int requestID, int battleId, BattleAction action) {
        try {
            writeHeaderWithRequestId(writer, PacketType.BATTLE_ROYALE_ACTION, requestID);
            writer.writeInt(battleId);
            writer.writeByte(action.ordinal());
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
        // Reads the fields in the order encode writes them; only the request id is kept on the
        // packet.
        reader.readInt();
        BattleAction.fromId(reader.readByte());
        return true;
    }

}
