/*
 * Sends a charge event for one blob index with a ChargeType, written as the type's ordinal after
 * the opcode and the index.
 */
package app.action;

import net.ixvevel.PacketWriter;

import java.io.IOException;

public class ChargePacket extends Packet {

    public byte index;

    public ChargeType chargeType;

    public ChargePacket(int index, ChargeType chargeType) {
        super(OpCode.CHARGE, 3);
        this.index = (byte) index;
        this.chargeType = chargeType;
    }

    @Override
    public boolean isValid(int size, int off) {
        // Only the index is checked, in 0 to size minus 1; the charge type is not.
        if (index > size - 1) return false;
        if (index < 0) return false;
        return true;
    }

    @Override
    public void write(PacketWriter w, float border, short gameVersion) throws IOException {
        w.writeByte(opCode.ordinal());
        w.writeByte(index);
        // The ordinal is the wire value, so reordering the enum constants changes what is sent.
        w.writeByte(chargeType.ordinal());
    }

    /**
     * Maps between constants and their ordinals; UNKNOWN is ordinal 0.
     */
    public enum ChargeType {

        UNKNOWN,
        SPLIT_START,
        EJECT_START;

        public static ChargeType[] VALUES = values();

        public static ChargeType fromByte(byte b) {
            // Out-of-range bytes fall back to UNKNOWN: with three constants, 2 gives EJECT_START
            // while 3 or -1 gives UNKNOWN.
            if (b < 0 || b >= VALUES.length)
                return UNKNOWN;
            return VALUES[b];
        }
    }
}
