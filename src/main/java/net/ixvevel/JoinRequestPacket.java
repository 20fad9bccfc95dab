package net.ixvevel;

import app.game.Avatar;
import app.game.ClientRecord;
import app.game.EjectType;
import app.game.Flags;
import app.game.Halo;
import app.game.Hat;
import app.game.ItemEffect;
import app.game.ParticleType;
import app.game.PlayerRole;
import app.game.Rank;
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
    /** The name and look sent, in the places a connect request's record carries them (GameClient.startSingleGame). */
    public ClientRecord look;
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

    /** Reads what encode writes; the auth seed is skipped. */
    @Override
    public boolean decode(RawPacket raw) throws IOException {
        requestId = raw.requestId;
        PacketInputStream in = new PacketInputStream(new ByteArrayInputStream(raw.data));
        name = in.readUTF();
        Theme theme = Theme.fromId(in.readByte());
        ItemEffect effect = ItemEffect.fromByte(in.readByte());
        byte[] skinData = new byte[in.readUnsignedByte()];
        in.readFully(skinData);
        EjectType ejectType = EjectType.fromId(in.readByte());
        int banCount = in.readInt();
        int muteCount = in.readInt();
        Avatar aura = Avatar.fromId(in.readShort());
        Avatar set = Avatar.fromId(in.readShort());
        float viewFactor = in.readFloat();
        byte wings = in.readByte();
        int favorite = in.readInt();
        String chatPrefix = in.readUTF();
        Hat hat = Hat.fromIndex(in.readByte());
        int scenery = in.readInt();
        Halo halo = Halo.fromIndex(in.readByte());
        byte board = in.readByte();
        String chatColor = in.readUTF();
        int weather = in.readInt();
        int zoomLevel = in.readInt();
        ParticleType particle = ParticleType.fromId(in.readByte());
        byte[] extraData = new byte[in.readUnsignedByte()];
        in.readFully(extraData);
        in.skipBytes(4);
        protocolVersion = in.readShort();
        look = new ClientRecord(new Endpoint(), -1, 0, "", new byte[0], PlayerRole.GAME_PLAYER, "", -1, new byte[0],
                Rank.INVALID, new Flags(), false, name, theme, effect, skinData, aura, set, viewFactor, ejectType, banCount,
                muteCount, 0L, 0L, wings, favorite, chatPrefix, hat, scenery, halo, board, chatColor, weather, zoomLevel,
                particle, extraData);
        return true;
    }
}
