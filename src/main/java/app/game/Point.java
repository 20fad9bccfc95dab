/*
 * A mutable pair of float coordinates.
 */
package app.game;

public class Point {
   public float posX;
   public float posY;

   public Point(float posX, float posY) {
      this.posX = posX;
      this.posY = posY;
   }
}
