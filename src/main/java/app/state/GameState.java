package app.state;

/** Told when the player's state (account, quests, progress) has changed and should be shown anew. */
public interface GameState {
    void onPlayerStateChanged();
}
