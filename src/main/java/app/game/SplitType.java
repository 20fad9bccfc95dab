/*
 * Kinds of split; fromByte maps an ordinal byte to its constant, with UNKNOWN for negative or
 * out-of-range bytes.
 */
package app.game;

public enum SplitType {
   UNKNOWN,
   ICE_SPLIT,
   TRICK_SPLIT,
   POP_SPLIT,
   PUSH_SPLIT;

   public static final SplitType[] VALUES = values();

   public static SplitType fromByte(byte index) {
      return index >= 0 && index < VALUES.length ? VALUES[index] : UNKNOWN;
   }
}
