package app.game;

/**
 * Connection lifecycle events; onStatusChanged receives the new state, then the old one.
 */
public interface GameCallbacks
{
    void onConnected2();

    void onRoleChanged(GameClient.ConnectionState state);

    void onCountdown(int seconds);

    void onStatusChanged(GameClient.ConnectionState newState, GameClient.ConnectionState oldState);

    void onClosed();

    void onProgress(int progressPercent);
}
