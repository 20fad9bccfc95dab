package game;

/**
 * A player's bought boost. Player.activeBoost holds one bit per boost, at the boost's ordinal.
 */
public enum BoostType {
  XP,
  MASS,
  PLASMA,
  CLICK,
  XP_CLICK_MASS
}
