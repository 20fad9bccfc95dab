package app.bitmaps;

import app.game.Effect;

/**
 * An icon with the row and column it stands in.
 */
public final class IconSlot {

   public final Effect image;
   public final int row;
   public final int column;

   public IconSlot(Effect image, int row, int column) {
      this.image = image;
      this.row = row;
      this.column = column;
   }
}
