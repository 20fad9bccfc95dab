/*
 * Converts between experience and level on a fourth-root curve and a square-root curve, each with
 * an inverse, and gives a step size per level.
 */
package app.game;

public class XpCurve {

   public static int levelFor(long exp) {
      if (exp < 0) {
         return 1;
      }

      // With safePow as the ordinary power, exp 8000 gives 8000 / 500 = 16, fourth root 2, level
      // 3; xpForLevel(3) returns 8000.
      return (int) MathUtil.safePow(((float) exp) / 500.0f, 0.25f) + 1;
   }

   public static int levelForSlow(long exp) {
      if (exp < 0) {
         return 1;
      }

      return (int) MathUtil.safePow(((float) exp) / 500.0f, 0.5f) + 1;
   }

   public static long xpForLevel(int level) {
      if (level <= 0) {
         return 0L;
      }

      if (level <= 1) {
         return 0L;
      }

      return (long) MathUtil.safePow(level - 1.0f, 4.0f) * 500L;
   }

   public static long xpForLevelSlow(int level) {
      if (level <= 0) {
         return 0L;
      }

      if (level <= 1) {
         return 0L;
      }

      return (long) MathUtil.safePow(level - 1.0f, 2.0f) * 500L;
   }


   public static int stepSize(int level) {
      // Multiples of 10, including 0, give 100.
      if (level % 10 == 0) {
         return 100;
      }

      return 25;
   }
}
