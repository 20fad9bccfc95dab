/*
 * Reads and builds type-0xb character info messages. The first payload byte is a message type:
 * read forces it into 0..33, parses the full character record only for type 0, and always finishes
 * by reading one long timestamp. encodeFull writes type 0 followed by the record in the same field
 * order read consumes. encodeWithTime, and encodeSimple through it, write only a nonzero type and
 * a time. Each encoder writes into the caller's PacketWriter after a type-0xb header and returns
 * the buffer's bytes, or null when any write throws.
 */
package app.packet2;

import app.dialog.StatsHelper;
import app.game.Avatar;
import app.game.Faction;
import app.game.Defaults;
import app.game.ElementType;
import app.game.Emblem;
import app.game.GuildRank;
import app.game.ItemType2;
import app.game.Skin;
import app.game.TerrainType;
import java.io.ByteArrayInputStream;
import java.security.InvalidParameterException;
import java.util.logging.Level;
import lombok.SneakyThrows;

public final class CharacterInfoPacket extends BasePacket {
    public String accountName;
    public String titleName;
    public String playerName;
    public String guildName;
    public long lastLogin;
    public long timestamp;
    public byte[] aliasColors;
    public byte[] extraBytes;
    public byte onlineFlag;
    public int loginCount;
    public byte genderType;
    public byte messageType;
    public GuildRank faction;
    public byte versionByte;
    public byte colorMode;
    public int rank;
    public int level;
    public boolean hasExtra;
    public byte alignment;
    public int experience;
    public int mapIndex;
    public ItemType2 itemType;
    public int goldAmount;
    public byte[] portraitData;
    public int tailCount;
    public int tailFlag;
    public TerrainType terrainType;
    public short ratingValue;
    public int statStrength;
    public int statAgility;
    public int statIntellect;
    public Skin skin;
    public ElementType element;
    public byte powerType;
    public Avatar primarySpell;
    public Avatar secondarySpell;
    public float scaleValue;
    public int skinId;
    public short mountId;
    public byte fatigue;
    public int serverTime;

    /**
     * Builds the short form of the message: header, one result byte and a long time, the same two
     * fields read takes for any message type other than 0.
     */
    public static byte[] encodeWithTime(PacketWriter pw, int tick, byte result, long time) {
        // Type 0 is rejected because read would treat it as a full character record and parse the
        // time bytes as record fields; this throw happens before the try, so it reaches the caller
        // instead of becoming a null return.
        if (result == 0)
            throw new InvalidParameterException("result");
        // Any exception while writing makes the method return null rather than a partial buffer.
        try {
            writeHeader((byte) 0xb, tick, pw);
            pw.writeByte(result);
            pw.writeLong(time);
        } catch (Exception e) {
            Level level = Level.SEVERE;
            e.toString();
            return null;
        }
        return pw.toByteArray();
    }

    /**
     * Builds the full character record; the arrays, strings and enum arguments are dereferenced
     * without checks, so a null one throws inside the try and the method returns null.
     */
    public static byte[] encodeFull(
            PacketWriter pw,
            int tick,
            int versionByte,
            String playerName,
            ElementType element,
            byte messageType,
            byte[] aliasColors,
            short primarySpellId,
            short secondarySpellId,
            float scaleValue,
            byte alignment,
            int experience,
            int skinId,
            int serverTime,
            Faction faction,
            int loginCount,
            long lastLogin,
            String accountName,
            byte[] shoppingList,
            GuildRank faction2,
            int rank,
            int level,
            int tailCount,
            int tailFlag,
            boolean hasExtra,
            byte colorMode,
            int mapIndex,
            Emblem emblem,
            String guildName,
            TerrainType terrainType,
            int goldAmount,
            ItemType2 itemType,
            Emblem emblem2,
            String titleName,
            int statStrength,
            int statAgility,
            int statIntellect,
            Skin skin,
            byte[] portraitData) {
        try {
            writeHeader((byte) 0xb, tick, pw);
            // Message type 0 is what makes read take the full-record branch.
            pw.writeByte(0); // zero byte
            pw.writeByte(versionByte);
            pw.writeShort(primarySpellId);
            pw.writeInt(serverTime);
            // A null faction is sent as -1; read stores this byte as onlineFlag.
            pw.writeByte(faction == null ? -1 : faction.type);
            pw.writeUTF(playerName);
            pw.writeInt(loginCount);
            pw.writeLong(lastLogin);
            pw.writeUTF(accountName);
            pw.writeByte(rank);
            pw.writeInt(level);
            pw.writeBoolean(hasExtra);
            pw.writeByte(alignment);
            pw.writeInt(experience);
            // The length goes out as a single byte, and read rejects any value outside 0..16; for
            // example a 200-byte array is read back as length -56 and fails.
            pw.writeByte(aliasColors.length);
            pw.write(aliasColors);
            // Read takes this length as unsigned into extraBytes, so up to 255 bytes round-trip.
            pw.writeByte(shoppingList.length);
            pw.write(shoppingList);
            pw.writeByte(colorMode);
            pw.writeInt(mapIndex);
            pw.writeByte(faction2.id);
            pw.writeByte(emblem.id);
            pw.writeShort(emblem.getShort());
            pw.writeUTF(guildName);
            pw.writeByte(terrainType.id);
            pw.writeInt(goldAmount);
            pw.writeByte(itemType.id);
            pw.writeByte(emblem2.id);
            pw.writeShort(emblem2.getShort());
            pw.writeUTF(titleName);
            pw.writeInt(statStrength);
            pw.writeInt(statAgility);
            pw.writeInt(statIntellect);
            pw.writeByte(skin.id);
            pw.writeByte(element.code);
            // Only the first portrait byte is sent here, or the first byte of Defaults.emptyBytes
            // when the portrait is empty; read reads this byte and discards it.
            pw.writeByte(portraitData.length > 0 ? portraitData[0] : Defaults.emptyBytes[0]);
            pw.writeByte(messageType);
            pw.writeShort(secondarySpellId);
            // The scale factor 60f must match the readScaled16(60f) call in read for the value to
            // round-trip.
            pw.writeScaled16(scaleValue, 60f);
            pw.writeInt(skinId);
            // Unsigned length, so a portrait longer than 255 bytes cannot be represented.
            pw.writeByte(portraitData.length);
            pw.write(portraitData);
            pw.writeByte(tailCount);
            pw.writeUInt24(tailFlag);
            // This zero fills the slot read stores as timestamp.
            pw.writeLong(0); // zero
        } catch (Exception e) {
            Level logLevel = Level.SEVERE;
            e.toString();
            return null;
        }
        return pw.toByteArray();
    }

    /**
     * Sends a short message with time 0; a messageType of 0 throws InvalidParameterException.
     */
    public static byte[] encodeSimple(byte messageType, int tick, PacketWriter pw) {
        return encodeWithTime(pw, tick, messageType, 0L);
    }

    @Override
    @SneakyThrows
    public final boolean read(Frame frame) {
        byte result;
        PacketReader dis;
        tick = frame.tick;
        // The first byte selects the message type and is kept in both result and messageType.
        messageType = result = (dis = new PacketReader(new ByteArrayInputStream(frame.data))).readByte();
        // Out-of-range types become 6, for example -1 or 40 both read as 6; 34 itself is already
        // out of range.
        if (result < 0 || result >= 34)
            messageType = result = 6;
        // Only type 0 carries a body; every other type goes straight to the trailing timestamp.
        if (messageType == 0) {
            versionByte = dis.readByte();
            primarySpell = Avatar.fromId(dis.readShort());
            serverTime = dis.readInt();
            onlineFlag = dis.readByte();
            playerName = dis.readUTF();
            loginCount = dis.readInt();
            lastLogin = dis.readLong();
            accountName = dis.readUTF();
            rank = dis.readByte();
            level = dis.readInt();
            hasExtra = dis.readBoolean();
            alignment = dis.readByte();
            experience = dis.readInt();
            // The length is a signed byte, so only 0..16 is accepted and anything else aborts the
            // read with an exception.
            byte len = dis.readByte();
            if (len < 0 || len > 16)
                throw new RuntimeException("INVALID ALIAS COLORS LENGTH!");
            aliasColors = new byte[len];
            dis.readFully(aliasColors);
            // This length is unsigned, giving 0..255 extra bytes with no further limit.
            dis.readFully(extraBytes = new byte[dis.readUnsignedByte()]);
            byte colorMode;
            // Color modes outside 0..2 are replaced by 0, for example 5 becomes 0.
            this.colorMode = (colorMode = dis.readByte()) < 0 || colorMode >= 3 ? 0 : colorMode;
            mapIndex = dis.readInt();
            faction = GuildRank.fromId(dis.readByte());
            fatigue = dis.readByte();
            mountId = dis.readShort();
            guildName = dis.readUTF();
            terrainType = TerrainType.fromId(dis.readByte());
            goldAmount = dis.readInt();
            itemType = ItemType2.fromId(dis.readByte());
            genderType = dis.readByte();
            ratingValue = dis.readShort();
            titleName = dis.readUTF();
            statStrength = dis.readInt();
            statAgility = dis.readInt();
            statIntellect = dis.readInt();
            skin = Skin.fromIndex(dis.readByte());
            element = ElementType.fromCode(dis.readByte());
            // This byte is consumed and discarded so the following fields stay aligned.
            dis.readByte();
            powerType = StatsHelper.sanitizeSevenIndex(dis.readByte());
            secondarySpell = Avatar.fromId(dis.readShort());
            scaleValue = dis.readScaled16(60f);
            skinId = dis.readInt();
            dis.readFully(portraitData = new byte[dis.readUnsignedByte()]);
            tailCount = dis.readByte();
            tailFlag = dis.readUInt24();
        }
        // Every message type ends with this long, so a frame too short to hold it throws.
        timestamp = dis.readLong();
        return true;
    }

    // constructor
    public CharacterInfoPacket() {
        // The type byte matches the 0xb header both encoders write.
        super((byte) 0xb);
    }
}
