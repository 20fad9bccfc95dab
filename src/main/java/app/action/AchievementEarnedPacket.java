/*
 * Sends an earned achievement id as a three-byte packet: the opcode, then the id as a short.
 */
package app.action;

import net.ixvevel.PacketWriter;

import java.io.IOException;

import app.game.ShopItem;

public class AchievementEarnedPacket extends Packet {

    public short achievementId;

    public AchievementEarnedPacket(short achievementId) {
        super(OpCode.ACHIEVEMENT_EARNED, 3);
        this.achievementId = achievementId;
    }

    @Override
    public boolean isValid(int size, int off) {
        // The id is accepted only in 0 to ShopItem.allItems.size() minus 1, so with 40 shop items
        // an id of 39 passes and 40 fails; the two counts passed in are ignored.
        if (achievementId < 0)
            return false;
        if (achievementId >= ShopItem.allItems.size())
            return false;
        return true;
    }

    @Override
    public void write(PacketWriter w, float border, short gameVersion) throws IOException {
        w.writeByte(opCode.ordinal());
        w.writeShort(achievementId);
    }
}
