package net.ixvevel;

import app.game.Halo;
import app.game.Hat;
import app.game.ItemEffect;
import app.game.ParticleType;
import app.game.Theme;
import app.packet2.RawPacket;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.logging.Level;
import logging.Logger;

/**
 * Asks the game server to spawn the client's blob with its name, skin and cosmetics. Byte arrays
 * go as a one-byte length and their bytes.
 */
public class JoinRequestPacket extends Packet {
    public String name;
    /** The last field: the id the client was given in its connect result (GameClient.getProtocolVersion). */
    public int protocolVersion;

    public JoinRequestPacket() {
        super(PacketType.JOIN_REQUEST);
    }

    public static byte[] encode(PacketWriter writer, int requestId, String name, Theme theme, ItemEffect effect,
            byte[] skinData, byte ejectType, int banCount, int muteCount, short aura, short set, float viewFactor,
            byte wings, int favorite, String chatPrefix, Hat hat, int scenery, Halo halo, byte board, String chatColor,
            int weather, int zoomLevel, ParticleType particle, byte[] extraData, int authSeed, int protocolVersion) {
        try {
            writeHeaderWithRequestId(writer, PacketType.JOIN_REQUEST, requestId);
            writer.writeUTF(name != null ? name : "");
            writer.writeByte(theme.ordinal());
            writer.writeByte(effect.ordinal());
            writer.writeByte(skinData.length);
            writer.write(skinData);
            writer.writeByte(ejectType);
            writer.writeInt(banCount);
            writer.writeInt(muteCount);
            writer.writeShort(aura);
            writer.writeShort(set);
            writer.writeFloat(viewFactor);
            writer.writeByte(wings);
            writer.writeInt(favorite);
            writer.writeUTF(chatPrefix != null ? chatPrefix : "");
            writer.writeByte(hat.index);
            writer.writeInt(scenery);
            writer.writeByte(halo.index);
            writer.writeByte(board);
            writer.writeUTF(chatColor != null ? chatColor : "");
            writer.writeInt(weather);
            writer.writeInt(zoomLevel);
            writer.writeByte(particle.id);
            writer.writeByte(extraData.length);
            writer.write(extraData);
            writer.writeInt(authSeed);
            writer.writeShort(protocolVersion);
        } catch (Exception e) {
            Logger.log(Level.SEVERE, "Exception occurred writing data. " + e.toString(), e);
            return null;
        }
        return writer.toBytes();
    }

    /** Reads what encode writes; the look between the name and the last field is skipped. */
    @Override
    public boolean decode(RawPacket raw) throws IOException {
        requestId = raw.requestId;
        PacketInputStream in = new PacketInputStream(new ByteArrayInputStream(raw.data));
        name = in.readUTF();
        // theme, effect, the skin data, eject type .. favorite, chat prefix, hat .. board, chat colour,
        // weather, zoom, particle, the extra data and the auth seed
        in.skipBytes(2);
        in.skipBytes(in.readUnsignedByte() + 22);
        in.readUTF();
        in.skipBytes(7);
        in.readUTF();
        in.skipBytes(9);
        in.skipBytes(in.readUnsignedByte() + 4);
        protocolVersion = in.readShort();
        return true;
    }
}
