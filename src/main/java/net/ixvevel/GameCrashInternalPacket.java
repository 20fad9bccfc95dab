/*
 * A packet type whose decode rejects every payload by returning false without reading it.
 */
package net.ixvevel;

import app.packet2.RawPacket;

public class GameCrashInternalPacket extends Packet {

    public GameCrashInternalPacket() {
        super(PacketType.GAME_CRASH_INTERNAL);
    }

    @Override
    public boolean decode(final RawPacket incoming) {
        return false;
    }

}
