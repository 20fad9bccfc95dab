/*
 * Sends an emote with two position bytes and an emote id, plus a four-byte timestamp for game
 * version 1053 and later.
 */
package app.action;

import net.ixvevel.PacketWriter;

import java.io.IOException;

public class EmotePacket extends Packet {

    public static int defaultSize = 80;
    public byte posX;

    public byte posY;

    public byte emoteId;

    public int timestamp;

    public EmotePacket(int posX, int posY, int emoteId, int timestamp, int gameVersion) {
        // Size is 4 before version 1053 and 8 from it on; this version and the one later given to
        // write must agree.
        super(OpCode.EMOTE, 4 + ((gameVersion >= 1053) ? 4 : 0));
        this.posX = (byte) posX;
        this.posY = (byte) posY;
        this.emoteId = (byte) emoteId;
        this.timestamp = timestamp;
    }

    @Override
    public boolean isValid(int size, int off) {
        // posX must lie in 0 to size minus 1 and posY in 0 to off minus 1.
        if (posX > size - 1) return false;
        if (posX < 0) return false;
        if (posY > off - 1) return false;
        if (posY < 0) return false;
        // Subtracting 1 shifts the range, so ids 1 to 87 pass while 0 and 88 fail.
        if (emoteId - 1 > 86) return false;
        if (emoteId - 1 < 0) return false;
        return true;
    }

    @Override
    public void write(PacketWriter w, float border, short gameVersion) throws IOException {
        w.writeByte(opCode.ordinal());
        w.writeByte(posX);
        w.writeByte(posY);
        w.writeByte(emoteId);
        // Older clients get no timestamp. Size counts 1 + 1 + 1 + 1 bytes, plus 4 from 1053 on.
        if (gameVersion >= 1053)
            w.writeInt(timestamp);
    }
}
