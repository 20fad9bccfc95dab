/*
 * Decodes the battle royale list reply: a status byte, a mode byte, a short time limit, then a
 * one-byte count followed by that many entries of an int id and a UTF name.
 */
package net.ixvevel;

import app.packet2.RawPacket;

import battle.BattleEntry;
import software.torrozo.nebuluous_engine.tourneys.TourneyGoerStatus;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BattleRoyaleListResultPacket extends Packet {

    public TourneyGoerStatus status;
    public int mode;
    public int timeLimit;
    public List<BattleEntry> entries = new ArrayList<>();

    public BattleRoyaleListResultPacket() {
        super(PacketType.BATTLE_ROYALE_LIST_RESULT);
    }

    @Override
    public boolean decode(RawPacket raw) throws IOException {
        DataInputStream reader = new PacketInputStream(new ByteArrayInputStream(raw.data));

        status = TourneyGoerStatus.fromByte(reader.readByte());
        mode = reader.readByte();
        timeLimit = reader.readShort();
        // The count is a signed byte, so the loop reads at most 127 entries and none when the byte
        // is zero or negative.
        byte listingCount = reader.readByte();

        for (int i = 0; i < listingCount; i++) {
            int id = reader.readInt();
            String name = reader.readUTF();
            this.entries.add(new BattleEntry(id, name));
        }

        return true;
    }
}
