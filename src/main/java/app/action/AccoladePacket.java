/*
 * Builds a two-byte packet holding the accolade opcode and a count capped at 127; validation
 * always passes, whatever counts are given.
 */
package app.action;

import net.ixvevel.PacketWriter;

import java.io.IOException;

public class AccoladePacket extends Packet {

    public final int count;

    public AccoladePacket(int count) {
        super(OpCode.ACCOLADE, 2);
        this.count = count;
    }

    @Override
    public boolean isValid(int size, int off) {
        return true;
    }

    @Override
    public void write(PacketWriter w, float border, short gameVersion) throws IOException {
        w.writeByte(opCode.ordinal());
        // A count of 300 goes out as 127; negative counts are not raised by the cap.
        w.writeByte(Math.min(count, 127));
    }
}
