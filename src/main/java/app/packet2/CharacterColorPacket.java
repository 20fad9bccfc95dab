/*
 * Parses packet type 94 into a fresh l01 held in stats. It reads a mode byte looked up in
 * GameMode.BY_INDEX, then an optional level byte, an optional int that is dropped and an optional
 * color byte, each only while bytes remain.
 */
package app.packet2;

import app.enums.LevelFormatter;
import app.game.GameMode;

import com.google.android.gms.internal.ads.l01;

import java.io.ByteArrayInputStream;

public final class CharacterColorPacket
extends BasePacket {
    public l01 stats;

    public CharacterColorPacket() {
        super((byte)94);
    }

    @Override
    public final boolean read(Frame frame) {
        try {
            this.tick = frame.tick;
            PacketReader packetReader = new PacketReader(new ByteArrayInputStream(frame.data));
            this.stats = new l01(1);
            byte modeId = packetReader.readByte();
            // Mode bytes outside 0 to 40 give null rather than an out-of-bounds exception.
            this.stats.c = modeId < 0 || modeId >= 41 ? null : GameMode.BY_INDEX[modeId];
            if (packetReader.available() > 0) {
                byte levelValue = packetReader.readByte();
                // The raw byte goes through LevelFormatter.toLevel before being stored, unlike the
                // color byte below, which is kept as sent.
                this.stats.a = LevelFormatter.toLevel(levelValue);
            } else {
                // A payload of only the mode byte is valid: level becomes 0 and color -1.
                this.stats.a = 0;
            }
            if (packetReader.available() > 0) {
                packetReader.readInt();
            }
            if (packetReader.available() > 0) {
                byte colorValue = packetReader.readByte();
                this.stats.b = colorValue;
            } else {
                this.stats.b = -1;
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
