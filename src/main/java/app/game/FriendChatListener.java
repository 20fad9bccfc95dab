package app.game;

/**
 * Told by the GameClient of a chat message from a friend.
 */
public interface FriendChatListener {
	void onFriendChat(int accountId, String name, String message);
}
