/*
 * Sends the killer's index as one byte after the opcode.
 */
package app.action;

import net.ixvevel.PacketWriter;

import java.io.IOException;

public class KilledByPacket extends Packet {

    public int killerId;

    public KilledByPacket(int killerId) {
        super(OpCode.KILLED_BY, 2);
        this.killerId = killerId;
    }

    @Override
    public boolean isValid(int size, int off) {
        // Valid only for 0 to size minus 1; the int field is then written as a single byte.
        return (killerId >= 0 && killerId < size);
    }

    @Override
    public void write(PacketWriter w, float border, short gameVersion) throws IOException {
        w.writeByte(opCode.ordinal());
        w.writeByte(killerId);
    }
}
