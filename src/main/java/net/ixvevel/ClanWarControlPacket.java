/*
 * Carries a clan-war control request. The encoder writes three enum ordinals, a clan id, two flags
 * and two integer parameters, and decode keeps only the action, scope, side and clan id. The flags
 * and parameters are read and dropped, and availability checks let payloads that lack the tail
 * still decode.
 */
package net.ixvevel;

import app.packet2.RawPacket;
import app.packet2.PacketReader;

import software.torrozo.nebuluous_engine.clanwars.ClanWarSize;
import software.torrozo.nebuluous_engine.clanwars.ClanWarMode;
import software.torrozo.nebuluous_engine.clanwars.ClanWarControlEvent;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.logging.Level;
import logging.Logger;

/**
 * @category NETWORK PACKET
 */
public class ClanWarControlPacket extends Packet {

    /**
     * Set only by decode; the encoder takes its values as arguments and never reads these fields.
     */
    public ClanWarControlEvent action;
    public ClanWarMode scope;
    public ClanWarSize side;
    public int clanId;

    public ClanWarControlPacket() {
        super(PacketType.CLAN_WAR_CONTROL);
    }

    public static byte[] encode(final PacketWriter out, final int requestId, final ClanWarControlEvent action, final ClanWarMode scope, final ClanWarSize side, final int clanId, final boolean firstOption, final boolean secondOption, final int firstParam, final int secondParam) {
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
        // readByte is signed, so a wire byte of 0xFF arrives as -1 and takes the fallback branch
        // instead of indexing the array.
        byte actionOrdl = data.readByte();

        // Out-of-range ordinals fall back to a default constant.
        if (actionOrdl < 0 || actionOrdl >= ClanWarControlEvent.allValues.length) actionOrdl = (byte) ClanWarControlEvent.INVALID.ordinal();
        action = ClanWarControlEvent.allValues[actionOrdl];

        byte scopeOrdl = data.readByte();
        if (scopeOrdl < 0 || scopeOrdl >= ClanWarMode.VALUES.length) scopeOrdl = (byte) ClanWarMode.ALL.ordinal();
        scope = ClanWarMode.VALUES[scopeOrdl];

        // The side ordinal goes straight to fromOrdinal, with no range check in this method.
        side = ClanWarSize.fromOrdinal(data.readByte());
        clanId = data.readInt();

        // The first option flag is read without an availability check and its value is discarded.
        data.readBoolean();

        if (data.available() > 0) {
            // The second flag and the first parameter share one availability check, so the decoder
            // expects them to arrive together.
            data.readBoolean();
            data.readInt();
        }

        if (data.available() > 0) {
            data.readInt();
        }

        return true;
    }

}
