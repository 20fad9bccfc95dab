package app.lobby;

public class LobbyInfo {
}
