package game;

/**
 * Kinds of trick a player performs in Trick mode. The ordinal goes out as the kind of the Trick
 * event that onAction queues.
 */
public enum ActionType {
  TRICK_SPLIT
}
