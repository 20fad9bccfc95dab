/*
 * A one-byte packet holding only the minimap opcode; it carries no data and always passes
 * validation.
 */
package app.action;

import net.ixvevel.PacketWriter;

import java.io.IOException;

public class MinimapPacket extends Packet {

    public MinimapPacket() {
        super(OpCode.MINIMAP, 1);
    }

    @Override
    public boolean isValid(int size, int off) {
        return true;
    }

    @Override
    public void write(PacketWriter w, float border, short gameVersion) throws IOException {
        w.writeByte(opCode.ordinal());
    }
}
