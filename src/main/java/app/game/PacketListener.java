package app.game;

import net.ixvevel.ResultCode;

/**
 * Single-method interface, so a lambda can implement it.
 */
public interface PacketListener 
{
    void onPacket(ResultCode result, long value, int extra);
}
