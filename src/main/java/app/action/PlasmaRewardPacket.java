/*
 * Sends a plasma amount as a 24-bit value, followed by a bonus byte for version 859 and later.
 */
package app.action;

import net.ixvevel.PacketWriter;

import java.io.IOException;

public class PlasmaRewardPacket extends Packet {

    public int amount;

    public int bonus;

    public PlasmaRewardPacket(int amount, int bonus, int gameVersion) {
        // Size is 4 before version 859 and 5 from it on, matching the optional bonus byte in
        // write.
        super(OpCode.PLASMA_REWARD, 4 + ((gameVersion >= 859) ? 1 : 0));
        this.amount = amount;
        this.bonus = bonus;
    }

    @Override
    public boolean isValid(int size, int off) {
        return true;
    }

    @Override
    public void write(PacketWriter w, float border, short gameVersion) throws IOException {
        w.writeByte(opCode.ordinal());
        w.writeInt24(amount);
        if (gameVersion >= 859) w.writeByte(bonus);
    }
}
