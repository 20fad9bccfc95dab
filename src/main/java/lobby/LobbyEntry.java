package lobby;

public class LobbyEntry {
}
