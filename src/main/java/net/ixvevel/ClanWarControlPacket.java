package net.ixvevel;

import app.packet2.RawPacket;
import app.packet2.PacketReader;

import clan.ClanRank;
import app.ui2.ClanScope;
import clanwar.ClanWarAction;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.logging.Level;
import logging.Logger;

/**
 * @category NETWORK PACKET
 */
public class ClanWarControlPacket extends Packet {

    public ClanWarAction action;
    public ClanScope scope;
    public ClanRank side;
    public int clanId;

    public ClanWarControlPacket() {
        super(PacketType.CLAN_WAR_CONTROL);
    }

    /**
     * Wire order is the action, scope and side ordinals, then clanId, both options, and both
     * params. decode reads them in the same order.
     */
    public static byte[] encode(final PacketWriter out, final int requestId, final ClanWarAction action, final ClanScope scope, final ClanRank side, final int clanId, final boolean firstOption, final boolean secondOption, final int firstParam, final int secondParam) {
        try {
            Packet.writeHeaderWithRequestId(out, PacketType.CLAN_WAR_CONTROL, requestId);
            out.writeByte(action.ordinal());
            out.writeByte(scope.ordinal());
            out.writeByte(side.ordinal());
            out.writeInt(clanId);
            out.writeBoolean(firstOption);
            out.writeBoolean(secondOption);
            out.writeInt(firstParam);
            out.writeInt(secondParam);
        } catch (Exception ex) {
            Logger.log(Level.SEVERE, "Exception occurred writing data.\n" + ex.toString(), ex);
            return null;
        }
        return out.toBytes();
    }

    @Override
    public boolean decode(final RawPacket incoming) throws IOException {
        requestId = incoming.requestId;
        final DataInputStream data = new PacketReader(new ByteArrayInputStream(incoming.data));
        // readByte is signed, so bytes above 127 come out negative and take the fallback below.
        byte actionOrdl = data.readByte();

        // Out-of-range ordinals fall back to a default constant.
        if (actionOrdl < 0 || actionOrdl >= ClanWarAction.VALUES.length) actionOrdl = (byte) ClanWarAction.INVALID.ordinal();
        action = ClanWarAction.VALUES[actionOrdl];

        byte scopeOrdl = data.readByte();
        if (scopeOrdl < 0 || scopeOrdl >= ClanScope.VALUES.length) scopeOrdl = (byte) ClanScope.ALL.ordinal();
        scope = ClanScope.VALUES[scopeOrdl];

        side = ClanRank.fromByte(data.readByte());
        clanId = data.readInt();

        // firstOption, secondOption and both params are read but not stored. The payload may end
        // after firstOption or after firstParam, and both cases are accepted.
        data.readBoolean();

        if (data.available() > 0) {
            data.readBoolean();
            data.readInt();
        }

        if (data.available() > 0) {
            data.readInt();
        }

        return true;
    }

}
