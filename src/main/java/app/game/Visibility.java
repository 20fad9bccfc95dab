/*
 * Two visibility values and a static array of both in declaration order.
 */
package app.game;

public enum Visibility {
   PUBLIC,
   PRIVATE;

   public static final Visibility[] VALUES = values();
}
