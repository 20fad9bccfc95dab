/*
 * Carries an internal account-state update for a player as a sequence number followed by optional
 * sections. Each section is written as a presence boolean and then, only when that is true, the
 * section's fields. encode and decodeExtended walk the sections in the same order, and each
 * decoded section sets its has flag so that encode can write the packet back out. Expiry times are
 * held as absolute values in the fields and converted to and from relative ints on the wire,
 * against one current time taken at the start of each call.
 */
package net.ixvevel;

import app.packet2.RawPacket;

import app.game.Avatar;
import app.game.EjectType;
import app.game.Flags;
import app.game.Halo;
import app.game.Hat;
import app.game.MatchStats;
import app.game.Mode;
import app.game.ParticleType;
import app.game.Pet;
import app.game.Rank;
import app.game.TimeUtil;
import app.game.WinCondition;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import logging.Logger;

public class PlayerWsAccountUpdatePacket extends Packet {

    /**
     * Starts at -1 and is written and read as the first int of the body.
     */
    public int sequence = -1;

    /**
     * The has flags decide which sections are present. A section whose flag is false keeps its
     * field defaults on decode and writes nothing but the flag on encode.
     */
    public boolean hasAccount = false;
    public String accountName = "";
    /**
     * Both byte arrays carry a single length byte in front, which decode reads as unsigned, from 0
     * to 255.
     */
    public byte[] accountToken = new byte[0];
    public String region = "";
    public int serverId = -1;
    public byte[] signature = new byte[0];
    public Rank accountType = Rank.INVALID;

    public boolean hasStatus = false;
    public WinCondition status = WinCondition.NONE;
    public boolean statusLocked = false;

    public boolean hasTimer = false;
    public int timerLevel = 1;
    public long timerExpiry = 0;

    public boolean hasCooldown = false;
    public int cooldownLevel = 1;
    public long cooldownExpiry = 0;

    public boolean hasClanWar = false;
    public Mode clanWarRole;
    public long clanWarExpiry = 0;

    public boolean hasRank = false;
    public int rank;
    public long rankExpiry = 0;

    public boolean hasSets = false;
    public Set<Avatar> arenaResults = new LinkedHashSet<>();
    public Set<EjectType> emotes = new LinkedHashSet<>();
    public Set<Hat> groupMessages = new LinkedHashSet<>();
    public Set<ParticleType> joinRequests = new LinkedHashSet<>();
    public Set<Halo> groupLeaves = new LinkedHashSet<>();
    public Map<Byte, Pet> joinResults = new HashMap<>();
    public Set<Integer> friendIds = new LinkedHashSet<>();
    public Set<Integer> blockedIds = new LinkedHashSet<>();
    public Set<Integer> mutedIds = new LinkedHashSet<>();
    public boolean hasShieldFlag;
    public boolean spectatorsAllowed;
    public boolean muted;
    public boolean banned;

    public boolean hasFlags = false;
    public Flags flags = null;

    public boolean hasPoints = false;
    public long points = 0;

    public boolean hasMatchStats = false;
    public MatchStats lobbyUpdate = null;

    public boolean hasDeadline = false;
    public long deadline = 0;

    public PlayerWsAccountUpdatePacket() {
        super(PacketType.PLAYER_WS_ACCOUNT_UPDATE_INTERNAL);
    }

    @Override
    public boolean decodeExtended(RawPacket incoming) throws IOException {
        // Taken once, so every relative time in this packet resolves against the same instant.
        long now = System.currentTimeMillis();

        this.requestId = incoming.requestId;
        PacketInputStream data = new PacketInputStream(new ByteArrayInputStream(incoming.data));

        sequence = data.readInt();

        hasAccount = data.readBoolean();
        if (hasAccount) {

            accountName = data.readUTF();
            // The length is read unsigned, so a prefix of 0xFF allocates a 255-byte array, and
            // readFully then needs exactly that many bytes.
            accountToken = new byte[data.readUnsignedByte()];
            data.readFully(accountToken);
            region = data.readUTF();

            serverId = data.readInt();
            signature = new byte[data.readUnsignedByte()];
            data.readFully(signature);
            accountType = Rank.fromOrdinal(data.readByte());
        }

        hasStatus = data.readBoolean();
        if (hasStatus) {
            // The status is looked up in BY_ID by its id rather than by ordinal, which matches the
            // encoder writing status.id.
            status = WinCondition.BY_ID.get(data.readByte());
            statusLocked = data.readBoolean();
        }

        hasTimer = data.readBoolean();
        if (hasTimer) {
            timerLevel = data.readInt();
            timerExpiry = TimeUtil.toAbsolute(data.readInt(), now);
        }

        hasCooldown = data.readBoolean();
        if (hasCooldown) {
            cooldownLevel = data.readInt();
            cooldownExpiry = TimeUtil.toAbsolute(data.readInt(), now);
        }

        hasClanWar = data.readBoolean();
        if (hasClanWar) {
            int roleOrdinal = data.readByte();
            // Unlike the status lookup, a role ordinal out of range aborts decoding with an
            // IOException, and the earlier sections stay set on this instance.
            if (roleOrdinal < 0 || roleOrdinal >= Mode.constants.length) {
                throw new IOException("Invalid clan war role: " + roleOrdinal);
            }
            clanWarRole = Mode.constants[roleOrdinal];
            clanWarExpiry = TimeUtil.toAbsolute(data.readInt(), now);
        }

        hasRank = data.readBoolean();
        if (hasRank) {
            // The rank byte is read signed, so a wire byte of 0xC8 yields -56; encode writes the
            // int back through writeByte.
            rank = data.readByte();
            rankExpiry = TimeUtil.toAbsolute(data.readInt(), now);
        }

        hasSets = data.readBoolean();
        if (hasSets) {
            // Only the avatar count uses an unsigned short, which allows up to 65535 entries; the
            // later counts are unsigned bytes, capped at 255.
            int numEntries = data.readUnsignedShort();
            arenaResults = new LinkedHashSet<>(numEntries);

            for (int i = 0; i < numEntries; i++) {
                // readShort is signed, so ids above 32767 arrive negative and fail the range check
                // below.
                int avatarIndex = data.readShort();
                if (avatarIndex < 0 || avatarIndex >= Avatar.VALUES.length) {
                    throw new IOException("Invalid avatar index: " + avatarIndex);
                }
                // Encode writes avt.getId(), so a round trip returns the same avatar only when
                // that id equals its position in Avatar.VALUES.
                arenaResults.add(Avatar.VALUES[avatarIndex]);
            }

            numEntries = data.readUnsignedByte();
            emotes = new LinkedHashSet<>(numEntries);

            for (int i = 0; i < numEntries; i++) {
                // Entries go into a LinkedHashSet, so encode later writes them in the order in
                // which they were decoded.
                emotes.add(EjectType.fromId(data.readByte()));
            }

            numEntries = data.readUnsignedByte();
            groupMessages = new LinkedHashSet<>(numEntries);

            for (int i = 0; i < numEntries; i++) {
                groupMessages.add(Hat.fromIndex(data.readByte()));
            }

            numEntries = data.readUnsignedByte();
            joinRequests = new LinkedHashSet<>(numEntries);

            for (int i = 0; i < numEntries; i++) {
                joinRequests.add(ParticleType.fromId(data.readByte()));
            }

            numEntries = data.readUnsignedByte();
            groupLeaves = new LinkedHashSet<>(numEntries);

            for (int i = 0; i < numEntries; i++) {
                groupLeaves.add(Halo.fromIndex(data.readByte()));
            }

            numEntries = data.readUnsignedByte();
            friendIds = new LinkedHashSet<>(numEntries);

            for (int i = 0; i < numEntries; i++) {
                friendIds.add(data.readInt());
            }

            numEntries = data.readUnsignedByte();
            blockedIds = new LinkedHashSet<>(numEntries);

            for (int i = 0; i < numEntries; i++) {
                blockedIds.add(data.readInt());
            }

            numEntries = data.readUnsignedByte();
            mutedIds = new LinkedHashSet<>(numEntries);

            for (int i = 0; i < numEntries; i++) {
                mutedIds.add(data.readInt());
            }

            // The shield flag sits between the muted ids and the pet map on the wire; moving this
            // read breaks alignment with encode.
            hasShieldFlag = data.readBoolean();

            numEntries = data.readUnsignedByte();
            joinResults = new HashMap<>(numEntries);

            for (int i = 0; i < numEntries; i++) {
                // Java evaluates arguments left to right, so the id byte is read before the long,
                // which matches the encoder's order. Map keys come from pet.id, so a repeated id
                // replaces the earlier entry.
                Pet pet = Pet.withLong(data.readByte(), data.readLong());
                joinResults.put(pet.id, pet);
            }

            spectatorsAllowed = data.readBoolean();
            muted = data.readBoolean();
            banned = data.readBoolean();
        }

        hasFlags = data.readBoolean();
        if (hasFlags) {
            flags = new Flags();
            flags.first = data.readBoolean();
            flags.second = data.readBoolean();
        }

        hasPoints = data.readBoolean();
        if (hasPoints) {
            points = data.readLong();
        }

        hasMatchStats = data.readBoolean();
        if (hasMatchStats) {
            // MatchStats reads its own fields from the stream, so its constructor must consume
            // exactly what its write method produces.
            lobbyUpdate = new MatchStats(data);
        }

        // Any bytes left after the match stats are ignored.
        return true;
    }

    @Override
    public boolean decode(RawPacket incoming) {
        return false;
    }

    /**
     * Unlike the static encoders of the other packets, this is an instance method, and it takes
     * the request id and every value from the fields.
     */
    public byte[] encode(PacketWriter out) {
        try {
            long now = System.currentTimeMillis();
            // requestId comes from the field, so a packet decoded earlier re-encodes with the id
            // it arrived with.
            Packet.writeHeaderWithRequestId(out, PacketType.PLAYER_WS_ACCOUNT_UPDATE_INTERNAL, requestId);
            out.writeInt(sequence);

            out.writeBoolean(hasAccount);
            if (hasAccount) {
                out.writeUTF(accountName);
                // Lengths go out as a single byte, to match the unsigned byte the decoder reads.
                out.writeByte(accountToken.length);
                out.write(accountToken);
                out.writeUTF(region);
                out.writeInt(serverId);
                out.writeByte(signature.length);
                out.write(signature);
                out.writeByte(accountType.ordinal());
            }

            out.writeBoolean(hasStatus);
            if (hasStatus) {
                out.writeByte(status.id);
                out.writeBoolean(statusLocked);
            }

            out.writeBoolean(hasTimer);
            if (hasTimer) {
                out.writeInt(timerLevel);
                // Absolute expiries are turned back into relative ints against this call's own
                // now, mirroring toAbsolute in decodeExtended.
                out.writeInt(TimeUtil.toRelative(timerExpiry, now));
            }

            out.writeBoolean(hasCooldown);
            if (hasCooldown) {
                out.writeInt(cooldownLevel);
                out.writeInt(TimeUtil.toRelative(cooldownExpiry, now));
            }

            out.writeBoolean(hasClanWar);
            if (hasClanWar) {
                // clanWarRole has no default, so hasClanWar should be true only when a role is
                // set; otherwise the null dereference is caught and encode returns null.
                out.writeByte(clanWarRole.ordinal());
                out.writeInt(TimeUtil.toRelative(clanWarExpiry, now));
            }

            out.writeBoolean(hasRank);
            if (hasRank) {
                out.writeByte(rank);
                out.writeInt(TimeUtil.toRelative(rankExpiry, now));
            }

            out.writeBoolean(hasSets);
            if (hasSets) {
                out.writeShort(arenaResults.size());

                for (Avatar avt : arenaResults) {
                    out.writeShort(avt.getId());
                }

                out.writeByte(emotes.size());

                for (EjectType emote : emotes) {
                    out.writeByte(emote.id);
                }

                out.writeByte(groupMessages.size());

                for (Hat hat : groupMessages) {
                    out.writeByte(hat.index);
                }

                out.writeByte(joinRequests.size());

                for (ParticleType type : joinRequests) {
                    out.writeByte(type.id);
                }

                out.writeByte(groupLeaves.size());

                for (Halo halo : groupLeaves) {
                    out.writeByte(halo.index);
                }

                out.writeByte(friendIds.size());

                for (int id : friendIds) {
                    out.writeInt(id);
                }

                out.writeByte(blockedIds.size());

                for (int id : blockedIds) {
                    out.writeInt(id);
                }

                out.writeByte(mutedIds.size());

                for (int id : mutedIds) {
                    out.writeInt(id);
                }

                out.writeBoolean(hasShieldFlag);

                out.writeByte(joinResults.size());

                // HashMap iteration order is unspecified, so pets may go out in a different order
                // than they were decoded. Decode keys them by id, so the order does not change the
                // map.
                for (Pet pet : joinResults.values()) {
                    out.writeByte(pet.id);
                    out.writeLong(pet.getValue());
                }

                out.writeBoolean(spectatorsAllowed);
                out.writeBoolean(muted);
                out.writeBoolean(banned);
            }

            out.writeBoolean(hasFlags);
            if (hasFlags) {
                // flags and lobbyUpdate start as null, so their has flags must be set only
                // together with a value.
                out.writeBoolean(flags.first);
                out.writeBoolean(flags.second);
            }

            out.writeBoolean(hasPoints);
            if (hasPoints) {
                out.writeLong(points);
            }

            out.writeBoolean(hasMatchStats);
            if (hasMatchStats) {
                lobbyUpdate.write(out);
            }

        } catch (Exception ex) {
            Logger.log(Level.SEVERE, "Exception occurred writing data.\n" + ex.toString(), ex);
            // Any failure, including a missing section value, is logged and makes the whole result
            // null.
            return null;
        }

        return out.toBytes();
    }
}
