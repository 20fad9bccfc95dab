/*
 * Three play modes; fromCode maps any out-of-range byte to NORMAL.
 */
package app.game;

public enum Mode {
   NORMAL,
   AUTO,
   ULTRA;

   public static Mode[] constants = values();

   public static Mode fromCode(byte code) {
      return code < 0 || code >= constants.length ? NORMAL : constants[code];
   }
}
