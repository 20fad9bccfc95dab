/*
 * Sends a clan id as a short after the opcode, in a three-byte packet that always passes
 * validation.
 */
package app.action;

import net.ixvevel.PacketWriter;

import java.io.IOException;

public class ClanWarWonPacket extends Packet {

    public final short clanId;

    public ClanWarWonPacket(int clanId) {
        super(OpCode.CLAN_WAR_WON, 3);
        // Ids above 32767 wrap in the cast, so 40000 is sent as -25536.
        this.clanId = (short) clanId;
    }

    @Override
    public boolean isValid(int size, int off) {
        return true;
    }

    @Override
    public void write(PacketWriter w, float border, short gameVersion) throws IOException {
        w.writeByte(opCode.ordinal());
        w.writeShort(clanId);
    }
}
