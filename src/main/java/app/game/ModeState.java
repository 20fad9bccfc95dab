package app.game;

/**
 * Per-player state of the modes that keep some (X9 for a player, ZOMBIE for an army). It is
 * created when such a mode starts and dropped (null) in every other mode.
 */
public class ModeState {
}
