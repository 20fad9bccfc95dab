/*
 * Carries a clan house's game configuration. The static encoder writes the mode, skin, a clan game
 * id and a count after the header, and decode rebuilds a fresh GameConfig from the payload. Only
 * the mode byte is read unconditionally; each later field is read only while bytes remain, so
 * shorter payloads still decode with defaults.
 */
package net.ixvevel;

import app.packet2.RawPacket;
import app.packet2.PacketReader;

import app.game.GameConfig;
import app.game.GameMode;
import app.game.ServerCapacity;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.logging.Level;
import logging.Logger;

/**
 * @category NETWORK PACKET
 */
public class ClanHouseConfigPacket extends Packet {

    /**
     * Filled only by decode, which replaces it with a new GameConfig on each call.
     */
    public GameConfig config;

    public ClanHouseConfigPacket() {
        super(PacketType.CLAN_HOUSE_CONFIG);
    }

    public static byte[] encode(final PacketWriter out, final int requestId, final GameConfig config, final int clanGameId) {
        try {
            Packet.writeHeaderWithRequestId(out, PacketType.CLAN_HOUSE_CONFIG, requestId);
            // A null mode is sent as -1 in the mode byte; decode hands whatever byte arrives to
            // GameMode.fromByteOrNull.
            out.writeByte(config.mode != null ? config.mode.ordinal() : -1);
            out.writeByte(config.skin.ordinal());

            out.writeInt(clanGameId);

            out.writeByte(config.count);
        } catch (Exception ex) {
            Logger.log(Level.SEVERE, "Exception occurred writing data.\n" + ex.toString(), ex);
            // Callers get null instead of bytes when any write fails, so they must check the
            // result before sending it.
            return null;
        }

        return out.toBytes();
    }

    @Override
    public boolean decode(final RawPacket incoming) throws IOException {
        requestId = incoming.requestId;
        final DataInputStream data = new PacketReader(new ByteArrayInputStream(incoming.data));
        config = new GameConfig();
        config.mode = GameMode.fromByteOrNull(data.readByte());
        if (data.available() > 0) {
            config.skin = ServerCapacity.fromByteOrDefault(data.readByte());
        } else {
            // With no skin byte left, X8 is used, and the availability checks for the clan game id
            // and the count that follow will also find nothing.
            config.skin = ServerCapacity.X8;
        }

        // The clan game id is read and discarded.
        if (data.available() > 0) {
            data.readInt();
        }

        if (data.available() > 0) {
            config.count = data.readByte();
        } else {
            config.count = -1;
        }

        return true;
    }
}
