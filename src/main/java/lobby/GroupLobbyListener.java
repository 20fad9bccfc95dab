package lobby;

import app.game.Theme;
import java.util.List;

/**
 * Told by the GameClient of the group lobby list and of the members of the lobby it is in.
 */
public interface GroupLobbyListener {
	void onLobbyList(List<LobbyEntry> lobbies);

	void onLobbyUpdate(List<String> names, List<Theme> themes, List<Integer> accountIds, float countdown,
			List<byte[]> nameData, List<Boolean> flags);
}
