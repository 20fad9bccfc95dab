/*
 * Sends a rank byte, plus a sub-rank byte for game version 859 and later, with the packet size
 * chosen to match at construction.
 */
package app.action;

import net.ixvevel.PacketWriter;

import java.io.IOException;

public class ArenaRankAchievedPacket extends Packet {

    public final byte rank;

    public final byte subRank;

    public ArenaRankAchievedPacket(int rank, int subRank, int gameVersion) {
        // Size is 2 before version 859 and 3 from 859 on; the version given here must agree with
        // the one later passed to write, or the size and the bytes written differ.
        super(Packet.OpCode.ARENA_RANK_ACHIEVED, 2 + ((gameVersion >= 859) ? 1 : 0));
        // Both values are cut to a byte, so 300 becomes 44.
        this.rank = (byte) rank;
        this.subRank = (byte) subRank;
    }

    @Override
    public boolean isValid(int size, int off) {
        return true;
    }

    @Override
    public void write(PacketWriter w, float border, short gameVersion) throws IOException {
        w.writeByte(opCode.ordinal());
        w.writeByte(rank);
        if (gameVersion >= 859) {
            w.writeByte(subRank);
        }
    }
}
