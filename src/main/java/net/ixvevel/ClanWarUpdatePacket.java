package net.ixvevel;

import app.packet2.RawPacket;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.logging.Level;
import logging.Logger;

/**
 * Scores of a clan war: the war this update is about, the war the client follows (-1 for none)
 * and both sides' scores.
 */
public class ClanWarUpdatePacket extends Packet {
    public int warId;
    public int activeWarId;
    public int scoreA;
    public int scoreB;

    public ClanWarUpdatePacket() {
        super(PacketType.CLAN_WAR_UPDATE);
    }

    @Override
    public boolean decode(RawPacket raw) throws IOException {
        requestId = raw.requestId;
        DataInputStream in = new PacketInputStream(new ByteArrayInputStream(raw.data));
        warId = in.readInt();
        activeWarId = in.readInt();
        scoreA = in.readInt();
        scoreB = in.readInt();
        return true;
    }
}
