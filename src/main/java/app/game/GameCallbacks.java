package app.game;

/**
 * Connection lifecycle events; onStatusChanged receives both the old and new state.
 */
public interface GameCallbacks
{
    void onConnected2();

    void onRoleChanged(GameClient.ConnectionState state);

    void onCountdown(int seconds);

    void onStatusChanged(GameClient.ConnectionState oldState, GameClient.ConnectionState newState);

    void onClosed();

    void onProgress(int progressPercent);
}
