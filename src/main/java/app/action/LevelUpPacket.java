/*
 * Sends a level as a short after the opcode, three bytes in all.
 */
package app.action;

import net.ixvevel.PacketWriter;

import java.io.IOException;

public class LevelUpPacket extends Packet {

    public short level;

    public LevelUpPacket(int level) {
        super(OpCode.LEVEL_UP, 3);
        this.level = (short) level;
    }

    @Override
    public boolean isValid(int size, int off) {
        // Levels below 1 are rejected; the short cast runs first, so 70000 becomes 4464 and
        // passes.
        return level >= 1;
    }

    @Override
    public void write(PacketWriter w, float border, short gameVersion) throws IOException {
        w.writeByte(opCode.ordinal());
        w.writeShort(level);
    }
}
