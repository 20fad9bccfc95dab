package tournament;

/**
 * A tournament that a game belongs to; a player's end of game receives it, or null outside
 * tournaments.
 */
public class Tournament {
}
