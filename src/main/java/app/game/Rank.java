/*
 * Seven ranks whose level order differs from declaration order: level() gives LEADER 6, DIAMOND 5,
 * ADMIN 4, ELDER 3, MEMBER 2, INITIATE 1 and INVALID 0, and promote and demote step one place
 * along it. Compare ranks by level(), not ordinal: ELDER has ordinal 4 but level 3, below ADMIN at
 * ordinal 2. The decoders differ in fallback: INVALID for fromByte, INITIATE for fromOrdinal and
 * fromName.
 */
package app.game;

public enum Rank {
   INVALID,
   MEMBER,
   ADMIN,
   LEADER,
   ELDER,
   DIAMOND,
   INITIATE;

   public static Rank[] VALUES = values();

   /** The rank with that ordinal; bytes outside the ranks give INVALID. */
   public static Rank fromByte(byte b) {
      return b >= 0 && b < VALUES.length ? VALUES[b] : INVALID;
   }

   /**
    * INITIATE drops to INVALID, and INVALID stays where it is.
    */
   public Rank demote() {
      switch (this) {
         case LEADER:
            return DIAMOND;
         case DIAMOND:
            return ADMIN;
         case ADMIN:
            return ELDER;
         case ELDER:
            return MEMBER;
         case MEMBER:
            return INITIATE;
         case INITIATE:
            return INVALID;
         case INVALID:
            return INVALID;
         default:
            return INVALID;
      }
   }

   public int level() {
      switch (this) {
         case LEADER:
            return 6;
         case DIAMOND:
            return 5;
         case ADMIN:
            return 4;
         case ELDER:
            return 3;
         case MEMBER:
            return 2;
         case INITIATE:
            return 1;
         default:
            return 0;
      }
   }

   /**
    * Stops at LEADER; INVALID is never promoted.
    */
   public Rank promote() {
      switch (this) {
         case LEADER:
            return LEADER;
         case DIAMOND:
            return LEADER;
         case ADMIN:
            return DIAMOND;
         case ELDER:
            return ADMIN;
         case MEMBER:
            return ELDER;
         case INITIATE:
            return MEMBER;
         case INVALID:
            return INVALID;
         default:
            return INVALID;
      }
   }

   /**
    * String switch is case-sensitive, so only exact uppercase names match; null gives INVALID and
    * any other string, such as "leader", gives INITIATE.
    */
   public static Rank fromName(String name) {
      if (name == null) {
         return INVALID;
      } else {
         switch (name) {
            case "LEADER":
               return LEADER;
            case "MEMBER":
               return MEMBER;
            case "ADMIN":
               return ADMIN;
            case "ELDER":
               return ELDER;
            case "DIAMOND":
               return DIAMOND;
            case "INVALID":
               return INVALID;
            case "INITIATE":
            default:
               return INITIATE;
         }
      }
   }

   public static Rank fromOrdinal(byte index) {
      return index >= 0 && index < VALUES.length ? VALUES[index] : INITIATE;
   }
}
