/*
 * Sends a mission result made of an id, a success flag, a rank, XP as a 24-bit value and a time
 * short.
 */
package app.action;

import net.ixvevel.PacketWriter;

import java.io.IOException;

public class EndMissionPacket extends Packet {

    public byte missionId;

    public boolean success;

    public byte rank;

    public int xp;

    public short time;

    public EndMissionPacket(int missionId, boolean success, int rank, int xp, short time) {
        // 9 is 1 opcode byte, 1 id, 1 boolean, 1 rank, 3 for XP and 2 for time.
        super(OpCode.END_MISSION, 9);
        this.missionId = (byte) missionId;
        this.success = success;
        this.rank = (byte) rank;
        this.xp = xp;
        this.time = time;
    }

    @Override
    public boolean isValid(int size, int off) {
        // Always true: no field is checked against the counts.
        return true;
    }

    @Override
    public void write(PacketWriter w, float border, short gameVersion) throws IOException {
        w.writeByte(opCode.ordinal());
        w.writeByte(missionId);
        w.writeBoolean(success);
        w.writeByte(rank);
        w.writeInt24(xp);
        w.writeShort(time);
    }
}
