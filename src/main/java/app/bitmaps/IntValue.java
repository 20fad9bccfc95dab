package app.bitmaps;

/**
 * A count that one label shows.
 */
public final class IntValue {

   public final int value;

   public IntValue(int value) {
      this.value = value;
   }
}
