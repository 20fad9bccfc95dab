/*
 * Opcode wraps a single code byte, which each Instruction writes as its first byte. The named
 * constants cover codes 0x00 through 0x36 except 0x10 and 0x1C, and each name gives its code in
 * decimal, so OP_47 holds 0x2F. VALUES lists every code in order, so position i holds the opcode
 * whose code is i for all 55 entries, and VALUES[c] maps a code back to its Opcode.
 */
package app.packet;

public final class Opcode {

    /**
     * Each constant is one shared instance, and instructions pass one to the Instruction
     * constructor, as PositiveShortInstruction does with OP_24. Opcode does not override equals,
     * so a separately built new Opcode((byte) 0x2F) is neither == nor equal to OP_47; compare by
     * these instances or by code.
     */
    public static final Opcode OP_0 = new Opcode((byte) 0x00);
    public static final Opcode OP_1 = new Opcode((byte) 0x01);
    public static final Opcode OP_2 = new Opcode((byte) 0x02);
    public static final Opcode OP_3 = new Opcode((byte) 0x03);
    public static final Opcode OP_4 = new Opcode((byte) 0x04);
    public static final Opcode OP_5 = new Opcode((byte) 0x05);
    public static final Opcode OP_6 = new Opcode((byte) 0x06);
    public static final Opcode OP_7 = new Opcode((byte) 0x07);
    public static final Opcode OP_8 = new Opcode((byte) 0x08);
    public static final Opcode OP_9 = new Opcode((byte) 0x09);
    public static final Opcode OP_10 = new Opcode((byte) 0x0A);
    public static final Opcode OP_11 = new Opcode((byte) 0x0B);
    public static final Opcode OP_12 = new Opcode((byte) 0x0C);
    public static final Opcode OP_13 = new Opcode((byte) 0x0D);
    public static final Opcode OP_14 = new Opcode((byte) 0x0E);
    public static final Opcode OP_15 = new Opcode((byte) 0x0F);
    public static final Opcode OP_17 = new Opcode((byte) 0x11);
    public static final Opcode OP_18 = new Opcode((byte) 0x12);
    public static final Opcode OP_19 = new Opcode((byte) 0x13);
    public static final Opcode OP_20 = new Opcode((byte) 0x14);
    public static final Opcode OP_21 = new Opcode((byte) 0x15);
    public static final Opcode OP_22 = new Opcode((byte) 0x16);
    public static final Opcode OP_23 = new Opcode((byte) 0x17);
    public static final Opcode OP_24 = new Opcode((byte) 0x18);
    public static final Opcode OP_25 = new Opcode((byte) 0x19);
    public static final Opcode OP_26 = new Opcode((byte) 0x1A);
    public static final Opcode OP_27 = new Opcode((byte) 0x1B);
    public static final Opcode OP_29 = new Opcode((byte) 0x1D);
    public static final Opcode OP_30 = new Opcode((byte) 0x1E);
    public static final Opcode OP_31 = new Opcode((byte) 0x1F);
    public static final Opcode OP_32 = new Opcode((byte) 0x20);
    public static final Opcode OP_33 = new Opcode((byte) 0x21);
    public static final Opcode OP_34 = new Opcode((byte) 0x22);
    public static final Opcode OP_35 = new Opcode((byte) 0x23);
    public static final Opcode OP_36 = new Opcode((byte) 0x24);
    public static final Opcode OP_37 = new Opcode((byte) 0x25);
    public static final Opcode OP_38 = new Opcode((byte) 0x26);
    public static final Opcode OP_39 = new Opcode((byte) 0x27);
    public static final Opcode OP_40 = new Opcode((byte) 0x28);
    public static final Opcode OP_41 = new Opcode((byte) 0x29);
    public static final Opcode OP_42 = new Opcode((byte) 0x2A);
    public static final Opcode OP_43 = new Opcode((byte) 0x2B);
    public static final Opcode OP_44 = new Opcode((byte) 0x2C);
    public static final Opcode OP_45 = new Opcode((byte) 0x2D);
    public static final Opcode OP_46 = new Opcode((byte) 0x2E);
    public static final Opcode OP_47 = new Opcode((byte) 0x2F);
    public static final Opcode OP_48 = new Opcode((byte) 0x30);
    public static final Opcode OP_49 = new Opcode((byte) 0x31);
    public static final Opcode OP_50 = new Opcode((byte) 0x32);
    public static final Opcode OP_51 = new Opcode((byte) 0x33);
    public static final Opcode OP_52 = new Opcode((byte) 0x34);
    public static final Opcode OP_53 = new Opcode((byte) 0x35);
    public static final Opcode OP_54 = new Opcode((byte) 0x36);

    // opcodes 0x10 and 0x1C have no constant of their own and are only reachable through this table
    public static final Opcode[] VALUES = {OP_0, OP_1, OP_2, OP_3, OP_4, OP_5, OP_6, OP_7, OP_8, OP_9, OP_10, OP_11, OP_12, OP_13, OP_14, OP_15, new Opcode((byte) 0x10), OP_17, OP_18, OP_19, OP_20, OP_21, OP_22, OP_23, OP_24, OP_25, OP_26, OP_27, new Opcode((byte) 0x1C), OP_29, OP_30, OP_31, OP_32, OP_33, OP_34, OP_35, OP_36, OP_37, OP_38, OP_39, OP_40, OP_41, OP_42, OP_43, OP_44, OP_45, OP_46, OP_47, OP_48, OP_49, OP_50, OP_51, OP_52, OP_53, OP_54};

    /**
     * Every code here is at most 0x36, so each stays positive as a signed byte; VALUES[code] with
     * a code outside 0 to 54, such as a negative byte, throws ArrayIndexOutOfBoundsException.
     */
    public final byte code;

    /**
     * The constructor is public and checks nothing, so any byte can be wrapped, but only the 55
     * codes above have a slot in VALUES.
     */
    public Opcode(byte code) {
        this.code = code;
    }

}
