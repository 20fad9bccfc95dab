/*
 * Sends total XP as a long, a level byte and a bonus int, plus a tier byte and a 24-bit extra
 * value for version 859 and later.
 */
package app.action;

import net.ixvevel.PacketWriter;

import java.io.IOException;

public class XpSetPacket extends Packet {

    public long xp;

    public byte level;

    public int bonus;

    public byte tier;

    public int extra;

    public XpSetPacket(long xp, byte level, int bonus, byte tier, int extra, int version) {
        // 14 is 1 plus 8 plus 1 plus 4; from version 859 on, 1 plus 3 more bytes give 18, so this
        // version must agree with the one later passed to write.
        super(OpCode.XP_SET, 14 + ((version >= 859) ? 4 : 0));
        this.xp = xp;
        this.level = level;
        this.bonus = bonus;
        this.tier = tier;
        this.extra = extra;
    }

    @Override
    public boolean isValid(int size, int off) {
        return true;
    }

    @Override
    public void write(PacketWriter w, float border, short gameVersion) throws IOException {
        w.writeByte(opCode.ordinal());
        w.writeLong(xp);
        w.writeByte(level);
        w.writeInt(bonus);
        if (gameVersion >= 859) {
            w.writeByte(tier);
            w.writeInt24(extra);
        }
    }
}
