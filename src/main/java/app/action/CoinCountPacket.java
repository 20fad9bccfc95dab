/*
 * Sends a coin count for a slot as the opcode, a slot byte and a count short, four bytes in all.
 */
package app.action;

import net.ixvevel.PacketWriter;

import java.io.IOException;

public class CoinCountPacket extends Packet {

    public byte slot;

    public short count;

    public CoinCountPacket(int slot, int count) {
        super(OpCode.COIN_COUNT, 4);
        this.slot = (byte) slot;
        this.count = (short) count;
    }

    @Override
    public boolean isValid(int size, int off) {
        // The count has already gone through a short cast, so 40000 becomes -25536 and is
        // rejected; the slot must lie in 0 to size minus 1.
        if (count < 0) return false;
        if (slot < 0 || slot >= size) return false;
        return true;
    }

    @Override
    public void write(PacketWriter w, float border, short gameVersion) throws IOException {
        w.writeByte(opCode.ordinal());
        w.writeByte(slot);
        w.writeShort(count);
    }
}
