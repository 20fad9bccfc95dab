/*
 * Decodes a tourney listing: a status byte, a round byte, an int tourney id and a seed, then three
 * count-prefixed blocks of rank ids, ranks and participants. Each count is one byte read just
 * before its block, so the blocks must arrive in exactly this order.
 */
package net.ixvevel;

import app.packet2.RawPacket;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import software.torrozo.nebuluous_engine.tourneys.TourneyGoerStatus;
import listing.GameListing;

public class TourneyListResultPacket extends Packet {

    public TourneyGoerStatus status;
    public int round;
    public int tourneyId;
    public int seed;
    public List<GameListing> players = new ArrayList<>();
    public List<Integer> rankIds = new ArrayList<>();
    public List<Integer> ranks = new ArrayList<>();

    public TourneyListResultPacket() {
        super(PacketType.TOURNEY_LIST_RESULT);
    }

    @Override
    public boolean decode(RawPacket raw) throws IOException {
        PacketInputStream binaryReader = new PacketInputStream(new ByteArrayInputStream(raw.data));

        status = TourneyGoerStatus.fromByte(binaryReader.readByte());
        round = binaryReader.readByte();
        tourneyId = binaryReader.readInt();
        // The seed, each rank id and each rank are read through readUnsigned24 rather than
        // readInt, so the sender must write them in that matching width.
        seed = binaryReader.readUnsigned24();

        byte rankIdCount = binaryReader.readByte();
        // Each list is cleared before it is refilled, so a reused packet holds only the latest
        // listing.
        rankIds.clear();
        for (int i = 0; i < rankIdCount; i++) {
            int rankId = binaryReader.readUnsigned24();
            rankIds.add(rankId);
        }

        byte rankCount = binaryReader.readByte();
        ranks.clear();
        for (int i = 0; i < rankCount; i++) {
            int rank = binaryReader.readUnsigned24();
            ranks.add(rank);
        }

        byte participantCount = binaryReader.readByte();

        players.clear();
        for (int i = 0; i < participantCount; i++) {
            // Each participant is an int id and a UTF name followed by its colours.
            GameListing player = new GameListing();

            player.id = binaryReader.readInt();
            player.name = binaryReader.readUTF();

            // The length of each player's name colours is given by the single byte before it.
            player.colors = new byte[binaryReader.readByte()];
            binaryReader.readFully(player.colors);
            players.add(player);
        }

        return true;
    }
}
