/*
 * Five fixed byte codes from 0 to 4; VALUES holds them in code order, so VALUES[b].value equals b
 * for each b from 0 to 4.
 */
package settings;

public final class Opcode {
   public static final Opcode first = new Opcode((byte)0);
   public static final Opcode second = new Opcode((byte)1);
   public static final Opcode third = new Opcode((byte)2);
   public static final Opcode fourth = new Opcode((byte)3);
   public final byte value;
   public static final Opcode[] VALUES = new Opcode[]{first, second, third, fourth, new Opcode((byte)4)};

   public Opcode(final byte value) {
      this.value = value;
   }

   public final byte getValue() {
      return this.value;
   }
}
