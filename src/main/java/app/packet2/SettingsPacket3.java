/*
 * Parses packet type 49, storing only a mode byte mapped to an Effect and an int value. The clan
 * war mode and size bytes, a boolean and the optional trailing fields are read but not kept. They
 * must still be consumed in this order so that value and later reads stay aligned.
 */
package app.packet2;

import app.game.Effect;

import software.torrozo.nebuluous_engine.clanwars.ClanWarMode;
import clanwar.CWSize;

import java.io.ByteArrayInputStream;

public final class SettingsPacket3
extends BasePacket {
    public Effect mode;
    public int value;

    public SettingsPacket3() {
        super((byte)49);
    }

    @Override
    public final boolean read(Frame frame) {
        try {
            this.tick = frame.tick;
            PacketReader packetReader = new PacketReader(new ByteArrayInputStream(frame.data));
            byte modeId = packetReader.readByte();
            byte modeIndex = modeId;
            // Mode bytes outside 0 to 6 fall back to index 0 instead of throwing; the clan war
            // mode below uses the same rule with a bound of 20.
            if (modeId < 0 || modeId >= 7) {
                modeIndex = 0;
            }
            this.mode = Effect.BY_INDEX[modeIndex];
            byte cwModeId = packetReader.readByte();
            byte cwModeIndex = cwModeId;
            if (cwModeId < 0 || cwModeId >= 20) {
                cwModeIndex = 0;
            }
            ClanWarMode cwMode = ClanWarMode.BY_INDEX[cwModeIndex];
            byte cwSizeId = packetReader.readByte();
            // The size byte is consumed before the lookup, so even a bad index leaves the reader
            // positioned at the value int.
            try {
                CWSize cwSize = CWSize.BY_INDEX[cwSizeId];
            }
            catch (Exception exception) {
                // an unknown size index is ignored
            }
            int valueRead = packetReader.readInt();
            this.value = valueRead;
            packetReader.readBoolean();
            // The boolean and int here are read together only when bytes remain, so a payload that
            // ends after the first boolean is still accepted.
            if (packetReader.available() > 0) {
                packetReader.readBoolean();
                packetReader.readInt();
            }
            if (packetReader.available() > 0) {
                packetReader.readInt();
            }
            return true;
        }
        catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T)throwable;
    }
}
