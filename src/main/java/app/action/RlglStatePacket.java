/*
 * Sends a LatencyLevel as its ordinal byte after the opcode and always passes validation.
 */
package app.action;

import net.ixvevel.PacketWriter;

import java.io.IOException;

import app.game.LatencyLevel;

public class RlglStatePacket extends Packet {

    public LatencyLevel state;

    public RlglStatePacket(LatencyLevel state) {
        super(OpCode.RLGL_STATE, 2);
        this.state = state;
    }

    @Override
    public boolean isValid(int size, int off) {
        return true;
    }

    @Override
    public void write(PacketWriter w, float border, short gameVersion) throws IOException {
        w.writeByte(opCode.ordinal());
        // The ordinal is the wire value, so reordering LatencyLevel constants changes what is
        // sent.
        w.writeByte(state.ordinal());
    }
}
