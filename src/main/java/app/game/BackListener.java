package app.game;

public class BackListener {
}
