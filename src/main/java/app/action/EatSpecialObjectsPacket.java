/*
 * Sends the type and amount of special objects eaten; an out-of-range type is replaced instead of
 * rejected.
 */
package app.action;

import net.ixvevel.PacketWriter;

import java.io.IOException;

import app.game.ParticleType2;

public class EatSpecialObjectsPacket extends Packet {

    public byte type;

    public byte amount;

    public EatSpecialObjectsPacket(int type, int amount) {
        super(OpCode.EAT_SPECIAL_OBJECTS, 3);
        this.type = (byte) type;
        // Amounts above 127 are capped, so 200 is stored as 127.
        this.amount = (byte) Math.min(amount, 0x7F);
    }

    @Override
    public boolean isValid(int size, int off) {
        // Validation rewrites a negative type, or one past the last ParticleType2 value, to
        // BIGDOT's ordinal and always returns true, so the substitute reaches the wire only if
        // isValid runs before write.
        if (type < 0)
            type = (byte) ParticleType2.BIGDOT.ordinal();
        if (type >= ParticleType2.VALUES.length)
            type = (byte) ParticleType2.BIGDOT.ordinal();
        return true;
    }

    @Override
    public void write(PacketWriter w, float border, short gameVersion) throws IOException {
        w.writeByte(opCode.ordinal());
        w.writeByte(type);
        w.writeByte(amount);
    }
}
