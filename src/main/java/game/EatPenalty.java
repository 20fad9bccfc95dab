package game;

/**
 * How much a player has lately eaten of one victim. The XP for eating that victim again is divided
 * by factor, which starts at 1, grows with each eat and falls back to exactly 1 over time.
 */
public class EatPenalty {
  public float factor;

  public EatPenalty(float factor) {
    this.factor = factor;
  }

  // Every 1000 score eaten from the same victim adds 1 to the divisor.
  public void add(float score) {
    factor += score / 1000.0F;
  }

  // Called once per tick; the factor drops by 0.01 and stops at 1.
  public void decay() {
    factor -= 0.01F;
    if (factor < 1.0F) {
      factor = 1.0F;
    }
  }
}
