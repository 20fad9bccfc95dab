/*
 * Callback that receives a join result together with a long value and an int.
 */
package app.game;

import software.torrozo.nebuluous_engine.networking.JoinResult;

public interface PacketListener 
{
    void onPacket(JoinResult result, long value, int extra);
}
