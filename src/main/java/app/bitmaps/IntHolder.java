package app.bitmaps;

/**
 * Key holding one int, such as a level whose icon is shown.
 */
public final class IntHolder {

   public final int value;

   public IntHolder(int value) {
      this.value = value;
   }
}
