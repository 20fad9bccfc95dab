package app.bitmaps;

/**
 * The text of one label.
 */
public final class LabelKey {

   public final String text;

   public LabelKey(String text) {
      this.text = text;
   }
}
