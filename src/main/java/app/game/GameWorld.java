package app.game;

public class GameWorld {
}
