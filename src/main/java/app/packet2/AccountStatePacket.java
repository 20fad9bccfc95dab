/*
 * Holds the account state carried by packet type 43 and converts it between a Frame and bytes.
 * handle reads a sequence number and then a series of sections, each preceded by a boolean
 * presence flag. encode writes the same sections in the same order, so the two methods must change
 * together. Timed sections travel as int values and are converted with TimeUtil against the clock
 * reading taken at the start of each method. read does not parse and returns false, so decoding
 * goes through handle.
 */
package app.packet2;

import app.game.Avatar;
import app.game.Emblem;
import app.game.GuildRank;
import app.game.ItemType2;
import app.game.TimeUtil;
import app.game.Preset;
import app.game.SessionStats;
import app.game.Skin;
import app.game.Terrain;
import app.game.TerrainType;
import app.game.Toggles;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

public final class AccountStatePacket
extends BasePacket {
    /**
     * These initializers only cover a fresh instance: handle overwrites just the fields of
     * sections whose flag is true, so a reused instance keeps values from an earlier frame for any
     * section missing from a later one.
     */
    public int sequence = -1;
    public boolean hasProfile = false;
    public String name = "";
    public byte[] keyBytes = new byte[0];
    public String title = "";
    public int rank = -1;
    public byte[] tokenBytes = new byte[0];
    /**
     * Stays GuildRank.invalid unless a profile section is read, and encode only writes region.id
     * when hasProfile is true.
     */
    public GuildRank region = GuildRank.invalid;
    public boolean verified = false;
    public boolean hasStatus = false;
    public Preset status = Preset.EMPTY;
    public boolean statusFlag = false;
    public boolean hasQuota = false;
    public int quotaCount = 1;
    public long quotaExpiry = 0L;
    public boolean hasLimit = false;
    public int limitCount = 1;
    public long limitExpiry = 0L;
    public boolean hasTimedMode = false;
    /**
     * Set only when hasTimedMode is true; handle keeps it within 0 to 2.
     */
    public byte mode;
    public long modeExpiry = 0L;
    public boolean hasLevel = false;
    public int level;
    public long levelExpiry = 0L;
    public boolean hasSets = false;
    /**
     * LinkedHashSets keep the order entries were read, so encode writes them back in wire order.
     * Duplicate ids in a payload collapse to one entry, and re-encoding that payload yields a
     * shorter list.
     */
    public Set<Avatar> categories = new LinkedHashSet();
    public Set<Terrain> tags = new LinkedHashSet<Terrain>();
    public Set<TerrainType> badges = new LinkedHashSet<TerrainType>();
    public Set<Skin> permissions = new LinkedHashSet<Skin>();
    public Set<ItemType2> groups = new LinkedHashSet<ItemType2>();
    /**
     * Keyed by each Emblem's id, so a later entry with the same id replaces an earlier one.
     * Because this is a HashMap, encode writes entries in hash order rather than wire order.
     */
    public Map<Byte, Emblem> itemsByKey = new HashMap<Byte, Emblem>();
    public LinkedHashSet<Integer> blockedIds = new LinkedHashSet<Integer>();
    public LinkedHashSet<Integer> friendIds = new LinkedHashSet<Integer>();
    public LinkedHashSet<Integer> ignoredIds = new LinkedHashSet<Integer>();
    public boolean extraFlag;
    public boolean locked;
    public boolean muted;
    public boolean hidden;
    public boolean hasDetails = false;
    public Toggles details = null;
    public boolean hasDeadline = false;
    public long deadline = 0L;
    public boolean hasExtra = false;
    public SessionStats extra = null;

    public AccountStatePacket() {
        super((byte)43);
    }

    /**
     * Reads every section in fixed order from the frame payload and returns true. Truncated input
     * surfaces as an IOException from the reader, and the fields filled before the failure keep
     * their new values.
     */
    @Override
    public final boolean handle(Frame frame) throws IOException {
        // Taken once so all four timed sections in one frame convert against the same instant.
        long now = System.currentTimeMillis();
        this.tick = frame.tick;
        PacketReader packetReader = new PacketReader(new ByteArrayInputStream(frame.data));
        this.sequence = packetReader.readInt();
        this.hasProfile = packetReader.readBoolean();
        if (this.hasProfile) {
            this.name = packetReader.readUTF();
            // Key and token arrays each take an unsigned length byte, 0 to 255. readFully throws
            // EOFException if the payload holds fewer bytes than that.
            this.keyBytes = new byte[packetReader.readUnsignedByte()];
            packetReader.readFully(this.keyBytes);
            this.title = packetReader.readUTF();
            this.rank = packetReader.readInt();
            this.tokenBytes = new byte[packetReader.readUnsignedByte()];
            packetReader.readFully(this.tokenBytes);
            this.region = GuildRank.fromId(packetReader.readByte());
            this.verified = packetReader.readBoolean();
        }
        this.hasStatus = packetReader.readBoolean();
        if (this.hasStatus) {
            this.status = (Preset)Preset.BY_ID.get(packetReader.readByte());
            this.statusFlag = packetReader.readBoolean();
        }
        this.hasQuota = packetReader.readBoolean();
        if (this.hasQuota) {
            int quotaValue = packetReader.readInt();
            this.quotaCount = quotaValue;
            int quotaTime = packetReader.readInt();
            this.quotaExpiry = TimeUtil.fromPacketTime(quotaTime, now);
        }
        this.hasLimit = packetReader.readBoolean();
        if (this.hasLimit) {
            int limitValue = packetReader.readInt();
            this.limitCount = limitValue;
            int limitTime = packetReader.readInt();
            this.limitExpiry = TimeUtil.fromPacketTime(limitTime, now);
        }
        this.hasTimedMode = packetReader.readBoolean();
        if (this.hasTimedMode) {
            byte modeId = packetReader.readByte();
            // Mode bytes outside 0 to 2 are stored as 0; for example 5 becomes 0 while 2 stays 2.
            this.mode = modeId < 0 || modeId >= 3 ? (byte)0 : modeId;
            int modeTime = packetReader.readInt();
            this.modeExpiry = TimeUtil.fromPacketTime(modeTime, now);
        }
        this.hasLevel = packetReader.readBoolean();
        if (this.hasLevel) {
            // The level is a signed byte widened to int, so it ranges from -128 to 127. encode
            // writes back only its low byte.
            int levelValue = packetReader.readByte();
            this.level = levelValue;
            int levelTime = packetReader.readInt();
            this.levelExpiry = TimeUtil.fromPacketTime(levelTime, now);
        }
        this.hasSets = packetReader.readBoolean();
        if (this.hasSets) {
            // Categories use an unsigned short count and signed short indexes. Indexes outside
            // Avatar.BY_INDEX are skipped, so the set can end up smaller than the count while the
            // stream still advances two bytes per entry.
            int categoryCount = packetReader.readUnsignedShort();
            this.categories = new LinkedHashSet(categoryCount);
            for (int i = 0; i < categoryCount; ++i) {
                short categoryIndex = packetReader.readShort();
                if (categoryIndex >= 0 && categoryIndex < Avatar.BY_INDEX.length) {
                    this.categories.add((Avatar)Avatar.BY_INDEX[categoryIndex]);
                }
            }
            // This and the following lists use an unsigned byte count, at most 255 entries. Each
            // id byte is passed as sent to its type's lookup.
            int tagCount = packetReader.readUnsignedByte();
            this.tags = new LinkedHashSet(tagCount);
            for (int i = 0; i < tagCount; ++i) {
                byte tagId = packetReader.readByte();
                this.tags.add(Terrain.byIndex(tagId));
            }
            int badgeCount = packetReader.readUnsignedByte();
            this.badges = new LinkedHashSet(badgeCount);
            for (int i = 0; i < badgeCount; ++i) {
                byte badgeId = packetReader.readByte();
                this.badges.add(TerrainType.fromId(badgeId));
            }
            int permissionCount = packetReader.readUnsignedByte();
            this.permissions = new LinkedHashSet(permissionCount);
            for (int i = 0; i < permissionCount; ++i) {
                byte permissionId = packetReader.readByte();
                this.permissions.add(Skin.fromIndex(permissionId));
            }
            int groupCount = packetReader.readUnsignedByte();
            this.groups = new LinkedHashSet(groupCount);
            for (int i = 0; i < groupCount; ++i) {
                byte groupId = packetReader.readByte();
                this.groups.add(ItemType2.fromId(groupId));
            }
            // The three id lists carry four-byte ints, so each entry advances the reader by four
            // bytes.
            int blockedCount = packetReader.readUnsignedByte();
            this.blockedIds = new LinkedHashSet(blockedCount);
            for (int i = 0; i < blockedCount; ++i) {
                int blockedId = packetReader.readInt();
                this.blockedIds.add(Integer.valueOf(blockedId));
            }
            int friendCount = packetReader.readUnsignedByte();
            this.friendIds = new LinkedHashSet(friendCount);
            for (int i = 0; i < friendCount; ++i) {
                int friendId = packetReader.readInt();
                this.friendIds.add(Integer.valueOf(friendId));
            }
            int ignoredCount = packetReader.readUnsignedByte();
            this.ignoredIds = new LinkedHashSet(ignoredCount);
            for (int i = 0; i < ignoredCount; ++i) {
                int ignoredId = packetReader.readInt();
                this.ignoredIds.add(Integer.valueOf(ignoredId));
            }
            this.extraFlag = packetReader.readBoolean();
            // Each item is an id byte followed by a long amount. It is stored under emblem.id, so
            // repeated ids keep the last entry.
            int itemCount = packetReader.readUnsignedByte();
            this.itemsByKey = new HashMap<Byte, Emblem>(itemCount);
            for (int i = 0; i < itemCount; ++i) {
                byte itemId = packetReader.readByte();
                long amount = packetReader.readLong();
                Emblem emblem = Emblem.withAmount(itemId, amount);
                this.itemsByKey.put(emblem.id, emblem);
            }
            // These three flags belong to the sets section and are present only when hasSets is
            // true.
            this.locked = packetReader.readBoolean();
            this.muted = packetReader.readBoolean();
            this.hidden = packetReader.readBoolean();
        }
        this.hasDetails = packetReader.readBoolean();
        if (this.hasDetails) {
            this.details = new Toggles();
            this.details.enabled = packetReader.readBoolean();
            this.details.visible = packetReader.readBoolean();
        }
        this.hasDeadline = packetReader.readBoolean();
        if (this.hasDeadline) {
            long deadlineValue = packetReader.readLong();
            this.deadline = deadlineValue;
        }
        // The assignment inside the condition records the flag and tests it in one step.
        // SessionStats reads its own bytes from the same reader, and those bytes come last in both
        // handle and encode.
        if (this.hasExtra = packetReader.readBoolean()) {
            this.extra = new SessionStats(packetReader);
        }
        return true;
    }

    /**
     * Writes the header with type 43 and this.tick, then every section in handle's order, each
     * flag before its payload. Returns the writer's bytes, or null if any write or field access
     * throws. A section whose flag is true needs its fields set; for example, details must be
     * non-null when hasDetails is true.
     */
    public final byte[] encode(PacketWriter packetWriter) {
        try {
            // Captured once so the quota, limit, mode and level expiries all convert against the
            // same instant.
            long now = System.currentTimeMillis();
            BasePacket.writeHeader((byte)43, this.tick, packetWriter);
            packetWriter.writeInt(this.sequence);
            packetWriter.writeBoolean(this.hasProfile);
            if (this.hasProfile) {
                packetWriter.writeUTF(this.name);
                packetWriter.writeByte(this.keyBytes.length);
                packetWriter.write(this.keyBytes);
                packetWriter.writeUTF(this.title);
                packetWriter.writeInt(this.rank);
                packetWriter.writeByte(this.tokenBytes.length);
                packetWriter.write(this.tokenBytes);
                packetWriter.writeByte(this.region.id);
                packetWriter.writeBoolean(this.verified);
            }
            packetWriter.writeBoolean(this.hasStatus);
            if (this.hasStatus) {
                packetWriter.writeByte((int)this.status.id);
                packetWriter.writeBoolean(this.statusFlag);
            }
            packetWriter.writeBoolean(this.hasQuota);
            if (this.hasQuota) {
                packetWriter.writeInt(this.quotaCount);
                packetWriter.writeInt(TimeUtil.toPacketTime(this.quotaExpiry, now));
            }
            packetWriter.writeBoolean(this.hasLimit);
            if (this.hasLimit) {
                packetWriter.writeInt(this.limitCount);
                packetWriter.writeInt(TimeUtil.toPacketTime(this.limitExpiry, now));
            }
            packetWriter.writeBoolean(this.hasTimedMode);
            if (this.hasTimedMode) {
                packetWriter.writeByte(this.mode);
                packetWriter.writeInt(TimeUtil.toPacketTime(this.modeExpiry, now));
            }
            packetWriter.writeBoolean(this.hasLevel);
            if (this.hasLevel) {
                packetWriter.writeByte(this.level);
                packetWriter.writeInt(TimeUtil.toPacketTime(this.levelExpiry, now));
            }
            packetWriter.writeBoolean(this.hasSets);
            if (this.hasSets) {
                // handle reads these counts unsigned, so the categories set must stay under 65,536
                // entries and every other collection under 256. Otherwise the count written would
                // not match the number of entries that follow.
                packetWriter.writeShort(this.categories.size());
                for (Avatar avatar : this.categories) {
                    packetWriter.writeShort(avatar.getIndex());
                }
                packetWriter.writeByte(this.tags.size());
                for (Terrain terrain : this.tags) {
                    packetWriter.writeByte((int)terrain.id);
                }
                packetWriter.writeByte(this.badges.size());
                for (TerrainType terrainType : this.badges) {
                    packetWriter.writeByte((int)terrainType.id);
                }
                packetWriter.writeByte(this.permissions.size());
                for (Skin skin : this.permissions) {
                    packetWriter.writeByte((int)skin.id);
                }
                packetWriter.writeByte(this.groups.size());
                for (ItemType2 itemType2 : this.groups) {
                    packetWriter.writeByte((int)itemType2.id);
                }
                packetWriter.writeByte(this.blockedIds.size());
                for (int id : this.blockedIds) {
                    packetWriter.writeInt(id);
                }
                packetWriter.writeByte(this.friendIds.size());
                for (int id : this.friendIds) {
                    packetWriter.writeInt(id);
                }
                packetWriter.writeByte(this.ignoredIds.size());
                for (int id : this.ignoredIds) {
                    packetWriter.writeInt(id);
                }
                packetWriter.writeBoolean(this.extraFlag);
                packetWriter.writeByte(this.itemsByKey.size());
                // Items go out in HashMap iteration order; handle rebuilds the map by id, so their
                // order does not matter when read back.
                for (Emblem emblem : this.itemsByKey.values()) {
                    packetWriter.writeByte((int)emblem.id);
                    packetWriter.writeLong(emblem.amount);
                }
                packetWriter.writeBoolean(this.locked);
                packetWriter.writeBoolean(this.muted);
                packetWriter.writeBoolean(this.hidden);
            }
            packetWriter.writeBoolean(this.hasDetails);
            if (this.hasDetails) {
                packetWriter.writeBoolean(this.details.enabled);
                packetWriter.writeBoolean(this.details.visible);
            }
            packetWriter.writeBoolean(this.hasDeadline);
            if (this.hasDeadline) {
                packetWriter.writeLong(this.deadline);
            }
            packetWriter.writeBoolean(this.hasExtra);
            if (this.hasExtra) {
                this.extra.write(packetWriter);
            }
        }
        catch (Exception exception) {
            Level level = Level.SEVERE;
            exception.toString();
            return null;
        }
        return packetWriter.toByteArray();
    }

    /**
     * Returns false without touching the frame; parsing for this packet lives in handle.
     */
    @Override
    public final boolean read(Frame frame) {
        return false;
    }
}
