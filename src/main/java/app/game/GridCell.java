/*
 * Represents one square of the map grid as a Circle whose target point is the square's centre,
 * with an optional ColoredCell occupant and a cooldown. The constructor derives the square's
 * bounds from its indices and the world size, and write serialises the indices and the occupant's
 * type.
 */
package app.game;

import java.io.IOException;
import net.ixvevel.PacketWriter;

public class GridCell extends Circle {
   public ColoredCell occupant = null;
   public float cooldown = 0.0F;
   public final int gridX;
   public final int gridY;
   public final float minX;
   public final float maxX;
   public final float minY;
   public final float maxY;

   public GridCell(int gridX, int gridY, WorldSize size, float mapSize) {
      this.gridX = gridX;
      this.gridY = gridY;
      int gridSize = gridSize(size);
      // E.g. NORMAL gives 70 cells; with mapSize 7000 each cell is 100 wide, so gridX 3 spans 300
      // to 400 and targetX is 350.
      float cellSize = mapSize / (float)gridSize;
      this.minX = (float)gridX * cellSize;
      this.maxX = (float)(gridX + 1) * cellSize;
      this.minY = (float)gridY * cellSize;
      this.maxY = (float)(gridY + 1) * cellSize;
      this.targetX = (this.minX + this.maxX) / 2.0F;
      this.targetY = (this.minY + this.maxY) / 2.0F;
   }

   public void reset() {
      this.occupant = null;
      this.cooldown = 0.0F;
   }

   public void resetCooldown() {
      this.cooldown = 0.0F;
   }

   public static int gridCellCount(WorldSize size) {
      int gridSize = gridSize(size);
      return gridSize * gridSize;
   }

   public void setOccupant(ColoredCell occupant) {
      this.occupant = occupant;
   }

   public static int gridSize(WorldSize size) {
      switch (size) {
         case TINY:
            return 35;
         case SMALL:
            return 49;
         case NORMAL:
            return 70;
         case LARGE:
            return 98;
         default:
            return 0;
      }
   }

   public void write(PacketWriter writer) throws IOException {
      writer.writeByte(this.gridX - 128);
      writer.writeByte(this.gridY - 128);
      // An empty cell is written as -1.
      writer.writeByte(this.occupant == null ? -1 : this.occupant.type);
   }
}
