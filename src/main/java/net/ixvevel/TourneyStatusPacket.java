package net.ixvevel;

import app.packet2.RawPacket;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.logging.Level;
import logging.Logger;

/**
 * The client's place in a tournament: the round, whether it shows and whether it has started.
 */
public class TourneyStatusPacket extends Packet {
    public int round;
    public boolean visible;
    public boolean started;

    public TourneyStatusPacket() {
        super(PacketType.TOURNEY_STATUS_UPDATE);
    }

    @Override
    public boolean decode(RawPacket raw) throws IOException {
        requestId = raw.requestId;
        DataInputStream in = new PacketInputStream(new ByteArrayInputStream(raw.data));
        round = in.readInt();
        visible = in.readBoolean();
        started = in.readBoolean();
        return true;
    }
}
