package app.game;

public class GameConstants {
}
