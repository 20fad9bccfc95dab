/*
 * Five fixed statuses with byte codes 0 to 4 and upper-case labels; VALUES holds them in code
 * order, so VALUES[c] has code c. REFUNDED and REJECTED have no field of their own and can be
 * reached only through VALUES or fromLabel.
 */
package settings;

public final class ReviewStatus {
   public static final ReviewStatus UNUSED = new ReviewStatus((byte)0, "UNUSED");
   public static final ReviewStatus IN_REVIEW = new ReviewStatus((byte)1, "IN_REVIEW");
   public static final ReviewStatus APPROVED;
   public final byte code;
   public static final ReviewStatus[] VALUES;
   public final String label;

   static {
      final ReviewStatus refunded = new ReviewStatus((byte)2, "REFUNDED");
      final ReviewStatus rejected = new ReviewStatus((byte)3, "REJECTED");
      APPROVED = new ReviewStatus((byte)4, "APPROVED");
      VALUES = new ReviewStatus[]{UNUSED, IN_REVIEW, refunded, rejected, APPROVED};
   }

   public ReviewStatus(final byte code, final String label) {
      this.code = code;
      this.label = label;
   }

   /**
    * Exact, case-sensitive match on the label, returning null for an unknown or null label;
    * because toString returns the label, fromLabel(s.toString()) gives back s.
    */
   public static ReviewStatus fromLabel(final String label) {
      final ReviewStatus[] values = VALUES;

      for (int i = 0; i < 5; i++) {
         final ReviewStatus status = values[i];
         if (status.label.equals(label)) {
            return status;
         }
      }

      return null;
   }

   @Override
   public final String toString() {
      return this.label;
   }
}
