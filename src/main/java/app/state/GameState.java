package app.state;

public interface GameState {
}
