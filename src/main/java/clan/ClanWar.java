package clan;

/**
 * A clan war that a game belongs to. A player's end of game and achievement checks receive the one
 * the game is part of, or null outside clan wars.
 */
public class ClanWar {
}
