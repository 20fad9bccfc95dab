package social;

/**
 * A friend request a player has sent in game and not yet seen answered; null when there is none.
 */
public class FriendRequest {
}
