/*
 * Callbacks BluetoothClient fires for readiness, connection, session stats and disconnection.
 */
package app.net;

import app.game.MatchSettings;

public interface ConnectionListener
{
    void onDisconnected();

    void onConnected();

    void onServerMessage(MatchSettings data);

    void onReady();
}
