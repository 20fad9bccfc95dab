/*
 * Decodes and encodes type-20 unit updates. read walks the payload in a fixed order: name, health,
 * delay, a game mode index, a packed flags byte, a counted ability list, five slot/value pairs,
 * two packed flag bytes, a length-prefixed data block, optional nibble bytes and a fixed tail.
 * Both encoders write the same layout starting with the type byte, put a placeholder where the
 * alive-unit count goes and patch it after writing. They differ only in the five-pair section,
 * unit attacks or faction ages, and in that encodeBlobsUpdate also writes the team-deathmatch zone
 * nibbles.
 */
package app.packet2;

import app.enums.LevelFormatter;
import app.game.Faction;
import app.game.Effect;
import app.game.GameMode;
import app.game.GameWorld;
import app.game.MathUtil;
import app.game.Unit;
import clanwar.CWSize;
import java.io.ByteArrayInputStream;
import java.util.logging.Level;
import lombok.SneakyThrows;

public final class UnitUpdatePacket extends BasePacket {
    public boolean flagFive;
    public int speedValue;
    public CWSize pathType;
    public byte modeA;
    public byte fieldF;
    public byte fieldG;
    public byte[] unitData;
    public String unitName;
    public byte unitLevel;
    public byte unitClass;
    public Effect unitRace;
    public int unitGold;
    public int unitXp;
    public boolean unitFlagA;
    public byte modeB;
    public byte[] abilityIds;
    /**
     * Holds 32767 from the constructor until a read replaces it.
     */
    public short delayValue;
    public short[] cooldowns;
    public byte[] abilityLevels;
    /**
     * These two five-element arrays are allocated once in the constructor and overwritten in place
     * by each read.
     */
    public final byte[] cdData;
    public final int[] attrData;
    public byte[] extraData;
    public byte[] spellSlots;
    public boolean flagOne;
    public boolean flagTwo;
    public boolean flagThree;
    public boolean flagFour;
    public boolean flagSix;
    public boolean flagSeven;
    public int unitHealth;
    public GameMode moveMode;

    @Override
    @SneakyThrows
    public final boolean read(Frame frame) {
        PacketReader dis;
        byte attrFlags;
        byte modeFlags;
        dis = new PacketReader(new ByteArrayInputStream(frame.data));

        unitName = dis.readUTF();
        unitHealth = dis.readInt();
        delayValue = dis.readShort();
        byte modeIndex = dis.readByte();
        // The mode byte must index GameMode.VALUES, otherwise the read aborts with an exception.
        if (modeIndex < 0 || modeIndex >= GameMode.VALUES.length)
            throw new RuntimeException("INVALID GAME MODE!");
        moveMode = GameMode.VALUES[modeIndex];
        // Bits 0-1 give modeB, and values 2 or 3 become 1; bits 2-3 go through
        // MathUtil.clampStance into modeA. For example 0x07 gives modeB 1 and a raw modeA of 1.
        modeB = (byte) ((modeFlags = dis.readByte()) & 3);
        if (modeB < 0 || modeB >= 2)
            modeB = 1;
        modeA = MathUtil.clampStance((byte) ((modeFlags & 0xc) >>> 2));
        // Bits 4 to 7 of the same byte give one boolean each.
        flagOne = (byte) ((modeFlags & 0x10) >>> 4) == 1;
        flagTwo = (byte) ((modeFlags & 0x20) >>> 5) == 1;
        flagThree = (byte) ((modeFlags & 0x40) >>> 6) == 1;
        flagFour = (byte) ((modeFlags & 0x80) >>> 7) == 1;
        fieldF = dis.readByte();
        fieldG = dis.readByte();
        // fieldG is the ability count (0..127 as a signed byte) and sizes all three parallel
        // arrays; fieldF is kept without being used here.
        if (fieldG < 0)
            throw new RuntimeException("INVALID ABILITY COUNT!");
        abilityIds = new byte[fieldG];
        cooldowns = new short[fieldG];
        abilityLevels = new byte[fieldG];

        byte abilityIndex = 0;
        while (abilityIndex < fieldG) {
            cooldowns[abilityIndex] = dis.readShort();
            byte abilityValue = dis.readByte();
            // In battle royale the whole byte is the ability id and no level is given; otherwise
            // the low five bits are the id and the top three the level, so 0x65 gives id 5, level
            // 3, while 0xA5 gives level 5, which is stored as -1.
            if (moveMode == GameMode.BATTLE_ROYALE) {
                abilityIds[abilityIndex] = abilityValue;
                abilityLevels[abilityIndex] = -1;
            } else {
                abilityIds[abilityIndex] = (byte) (abilityValue & 0x1f);
                abilityLevels[abilityIndex] = (byte) ((abilityValue & 0xe0) >>> 5);
                if (abilityLevels[abilityIndex] < 0 || abilityLevels[abilityIndex] >= 4)
                    abilityLevels[abilityIndex] = -1;
            }
            abilityIndex++;
        }

        byte i = 0;
        // Exactly five byte plus 24-bit pairs are always present, matching the five entries the
        // encoders pad to.
        while (i < 5) {
            cdData[i] = dis.readByte();
            attrData[i] = dis.readUInt24();
            i++;
        }

        byte flagByte = dis.readByte();
        // Bit 0 is a flag and bits 1-7 a speed of 0..127; masking with 0xFE drops the sign
        // extension, so a byte of -1 gives speed 127.
        flagFive = (byte) (flagByte & 1) == 1;
        speedValue = (flagByte & 0xFE) >>> 1;
        byte pathFlags = dis.readByte();
        flagSix = (byte) (pathFlags & 1) == 1;
        // Bits 1-6 give a path index up to 63; an index outside CWSize.BY_INDEX throws and is
        // replaced by CWSize.DEFAULT.
        byte pathIndex = (byte) ((pathFlags & 0x7e) >>> 1);
        try {
            pathType = CWSize.BY_INDEX[pathIndex];
        } catch (Exception e) {
            pathType = CWSize.DEFAULT;
        }
        flagSeven = (byte) ((pathFlags & 0x80) >>> 7) == 1;
        // The block length is unsigned, 0..255 bytes.
        dis.readFully(unitData = new byte[dis.readUnsignedByte()]);

        // One extra byte is present only when bit 0 of the path byte is set and bit 7 of the mode
        // byte is clear; it is split into low and high nibbles.
        if (flagSix && !flagFour) {
            extraData = new byte[2];
            byte extraByte = dis.readByte();
            extraData[0] = (byte) (extraByte & 0xf);
            extraData[1] = (byte) ((extraByte & 0xf0) >>> 4);
        }

        // In team deathmatch, zone values come as nibbles, low nibble first: one byte for the
        // first two zones and a second byte when there are more than two, whose high nibble is
        // used only with four zones.
        if (moveMode == GameMode.TEAM_DEATHMATCH) {
            int zoneCount = GameWorld.zoneCountFor(modeA, moveMode);
            spellSlots = new byte[zoneCount];
            byte slotByte = dis.readByte();
            spellSlots[0] = (byte) (slotByte & 0xf);
            spellSlots[1] = (byte) ((slotByte & 0xf0) >>> 4);
            if (zoneCount > 2) {
                byte slotByte2 = dis.readByte();
                spellSlots[2] = (byte) (slotByte2 & 0xf);
                if (zoneCount > 3)
                    spellSlots[3] = (byte) ((slotByte2 & 0xf0) >>> 4);
            }
        }

        unitLevel = dis.readByte();
        unitClass = dis.readByte();
        byte raceValue = dis.readByte();
        // Race bytes 0..4 index Effect.RACE_VALUES; anything else becomes Effect.DEFAULT.
        unitRace = (raceValue < 0 || raceValue >= 5)
                ? Effect.DEFAULT
                : Effect.RACE_VALUES[raceValue];
        unitGold = dis.readByte();
        // This byte, written by the encoders as spare, is read and discarded.
        dis.readByte();
        unitXp = dis.readInt();
        unitFlagA = dis.readBoolean();
        return true;
    }

    /**
     * Encodes an update whose five-pair section holds the slot and attack of the first five alive
     * units in units, while the counted list covers the alive units among the first activeCount of
     * activeUnits.
     */
    public static byte[] encodeUnitsUpdate(
            PacketWriter pw,
            Unit[] units,
            short delayValue,
            Unit[] activeUnits,
            int activeCount,
            GameMode gameMode,
            byte mapId,
            byte modeId,
            String unitName,
            byte[] unitData,
            boolean flagOne,
            int unitHealth,
            boolean flagTwo,
            int unitGold,
            boolean flagThree,
            int speedValue,
            int unitLevel,
            int unitClass,
            Effect unitRace,
            int spare,
            int unitXp,
            boolean unitFlagA) {
        int countPos;
        int visibleCount;
        try {
            // Resetting makes the buffer start at this packet's type byte, so countPos is an index
            // into the returned array.
            pw.reset();
            pw.writeByte(20); // packet type
            pw.writeUTF(unitName);
            pw.writeInt(unitHealth);
            pw.writeShort(delayValue);
            pw.writeByte(gameMode.id);
            // Packs mapId into bits 0-1, modeId into bits 2-3, flagOne into bit 5 and flagTwo into
            // bit 7; for example mapId 1, modeId 2 and flagOne set give 41.
            pw.writeByte((byte) (mapId & 3) | (byte) ((modeId << 2) & 12) | (byte) 0 | (byte) ((flagOne ? 1 : 0) << 5)
                    | (byte) 0 | (byte) ((flagTwo ? 1 : 0) << 7));
            // activeCount is written before filtering; the next byte is a placeholder for how many
            // alive units follow, which read uses as its entry count.
            pw.writeByte(activeCount);
            countPos = pw.byteCount();
            pw.writeByte(0);
            visibleCount = 0;
            for (int index = 0; index < activeCount; index++) {
                Unit unit = activeUnits[index];
                if (!unit.alive)
                    continue;
                visibleCount++;
                // Each entry starts with the encoded total time when the unit's stats are dirty,
                // or -1 otherwise.
                pw.writeShort(unit.stats.dirty ? LevelFormatter.encodeTime(unit.stats.totalTime) : -1);
                // Battle royale sends the raw slot; other modes put the slot in the low five bits
                // and the faction type in the top three, 7 when there is no faction, so slot 9
                // with faction type 2 gives 73.
                pw.writeByte((byte)
                        (gameMode == GameMode.BATTLE_ROYALE ? (byte) activeUnits[index].slot
                                : (byte) (0 | (activeUnits[index].slot & 31)
                                        | ((byte) ((activeUnits[index].faction != null ? activeUnits[index].faction.type
                                                : 7) << 5) & 224))));
            }

            int count = 0;
            // Only alive units count, and the loop stops after the fifth one written.
            for (Unit unit : units) {
                if (!unit.alive)
                    continue;
                pw.writeByte(unit.slot);
                pw.writeUInt24(unit.attack);
                if (++count >= 5)
                    break;
            }
            // Pads to exactly five pairs with slot -1 and value 0, the fixed count read expects.
            while (count < 5) {
                pw.writeByte(-1);
                pw.writeUInt24(0);
                count = count + 1;
            }

            // flagThree goes in bit 0 and the speed, capped at 127, in bits 1-7; speed 200 with
            // the flag set gives 0xFF, which reads back as speed 127.
            pw.writeByte((byte)
                    (0 | (!flagThree ? 0 : 1) | (byte) (0 | (byte) Math.min(speedValue, 127) << 1)));
            // The constant 6 leaves bit 0 clear and sets path index 3, so read never expects the
            // optional extra byte after the data block.
            pw.writeByte((byte) (0 | (byte) 6 | (byte) 0));
            pw.writeByte(unitData.length);
            pw.write(unitData);
            pw.writeByte(unitLevel);
            pw.writeByte(unitClass);
            pw.writeByte(unitRace.code);
            pw.writeByte(unitGold);
            pw.writeByte(spare);
            pw.writeInt(unitXp);
            pw.writeBoolean(unitFlagA);
        } catch (Exception e) {
            Level level = Level.SEVERE;
            e.toString();
            // Any write failure returns null before the count is patched.
            return null;
        }
        byte[] result = pw.toByteArray();
        // back-fill the number of units actually written
        result[countPos] = (byte) visibleCount;
        return result;
    }

    /**
     * Encodes the same layout, but the five-pair section carries faction types and ages from
     * activeBlobs, and team deathmatch adds zone rank nibbles.
     */
    public static byte[] encodeBlobsUpdate(
            PacketWriter pw,
            Faction[] activeBlobs,
            short delayValue,
            Unit[] units,
            int unitCount,
            GameMode gameMode,
            byte mapId,
            byte modeId,
            String unitName,
            byte[] unitData,
            boolean flagOne,
            int unitHealth,
            boolean flagTwo,
            int unitGold,
            boolean flagThree,
            int speedValue,
            Faction[] blobRanks,
            int unitLevel,
            int unitClass,
            Effect unitRace,
            int spare,
            int unitXp,
            boolean unitFlagA) {
        int countPos;
        int visibleCount;
        try {
            pw.reset();
            pw.writeByte(20); // packet type
            pw.writeUTF(unitName);
            pw.writeInt(unitHealth);
            pw.writeShort(delayValue);
            pw.writeByte(gameMode.id);
            pw.writeByte((byte) (mapId & 3) | (byte) ((modeId << 2) & 12) | (byte) 0 | (byte) ((flagOne ? 1 : 0) << 5)
                    | (byte) 0 | (byte) ((flagTwo ? 1 : 0) << 7));
            pw.writeByte(unitCount);
            countPos = pw.byteCount();
            pw.writeByte(0);
            visibleCount = 0;
            for (int index = 0; index < unitCount; index++) {
                Unit unit = units[index];
                if (!unit.alive)
                    continue;
                visibleCount++;
                pw.writeShort(unit.stats.dirty ? LevelFormatter.encodeTime(unit.stats.totalTime) : -1);
                // Unlike encodeUnitsUpdate, every mode gets the slot and faction packing here,
                // battle royale included.
                pw.writeByte(
                        (byte) (0
                                | (units[index].slot & 31)
                                | ((byte) ((units[index].faction != null ? units[index].faction.type : 7) << 5)
                                        & 224)));
            }

            for (int index = 0; index < 5; index++) {
                // Only the first five blobs are sent; fewer are padded with -1 and 0, more are
                // ignored.
                if (index < activeBlobs.length) {
                    pw.writeByte(activeBlobs[index].type);
                    pw.writeUInt24(activeBlobs[index].age);
                } else {
                    pw.writeByte(-1);
                    pw.writeUInt24(0);
                }
            }

            pw.writeByte((byte)
                    (0 | (!flagThree ? 0 : 1) | (byte) (0 | (byte) Math.min(speedValue, 127) << 1)));
            pw.writeByte((byte) (0 | (byte) 6 | (byte) 0));
            pw.writeByte(unitData.length);
            pw.write(unitData);
            if (gameMode == GameMode.TEAM_DEATHMATCH) {
                // The zone count comes from the same GameWorld.zoneCountFor call read makes, so
                // both sides agree on how many rank bytes follow.
                int zones = GameWorld.zoneCountFor(modeId, gameMode);
                // The first two ranks share one byte, low nibble first, so ranks 3 and 5 give
                // 0x53; ranks above 15 lose their upper bits.
                pw.writeByte((byte) (0 | (blobRanks[0].rank & 15) | (byte) (0 | (byte) ((blobRanks[1].rank) << 4) & 240)));
                if (zones > 2) {
                    // The second byte is written only with more than two zones, and its high
                    // nibble is 0 when there are exactly three.
                    pw.writeByte((byte) (0 | (blobRanks[2].rank & 15)
                            | ((byte) (0 | (byte) ((zones > 3 ? blobRanks[3].rank : 0) << 4) & 240))));
                }
            }
            pw.writeByte(unitLevel);
            pw.writeByte(unitClass);
            pw.writeByte(unitRace.code);
            pw.writeByte(unitGold);
            pw.writeByte(spare);
            pw.writeInt(unitXp);
            pw.writeBoolean(unitFlagA);
        } catch (Exception e) {
            Level level = Level.SEVERE;
            e.toString();
            return null;
        }
        byte[] result = pw.toByteArray();
        // back-fill the number of units actually written
        result[countPos] = (byte) visibleCount;
        return result;
    }

    public UnitUpdatePacket() {
        super((byte) 20);
        // The five-element arrays are created here once because the fields are final and read
        // fills them in place.
        cdData = new byte[5];
        attrData = new int[5];
        delayValue = (short) 32767;
        fieldF = 0;
        fieldG = 0;
    }
}
