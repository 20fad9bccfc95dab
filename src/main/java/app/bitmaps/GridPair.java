/*
 * Immutable pair of a column and a row, with identity equality.
 */
package app.bitmaps;

public final class GridPair {
   public final int column;
   public final int row;

   public GridPair(int column, int row) {
      this.column = column;
      this.row = row;
   }
}
