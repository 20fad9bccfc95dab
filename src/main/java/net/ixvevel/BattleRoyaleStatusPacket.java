package net.ixvevel;

import app.packet2.RawPacket;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.logging.Level;
import logging.Logger;

/**
 * The round of the battle royale the client takes part in.
 */
public class BattleRoyaleStatusPacket extends Packet {
    public int round;

    public BattleRoyaleStatusPacket() {
        super(PacketType.BATTLE_ROYALE_STATUS_UPDATE);
    }

    @Override
    public boolean decode(RawPacket raw) throws IOException {
        requestId = raw.requestId;
        DataInputStream in = new PacketInputStream(new ByteArrayInputStream(raw.data));
        round = in.readInt();
        return true;
    }
}
