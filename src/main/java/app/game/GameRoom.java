package app.game;

public class GameRoom extends GameLoop {
}
