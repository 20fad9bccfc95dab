package game;

/**
 * The group (party) a player joined the game with; null when the player came alone.
 */
public class Group {
}
