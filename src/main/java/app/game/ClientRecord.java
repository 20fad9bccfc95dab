/*
 * Carries a client's identity fields alongside a block of game-setup fields, and serializes only
 * the game-setup block. read decodes that block from a PacketInputStream in a fixed order and
 * fills the identity fields with placeholders, while write emits the same fields in the same
 * order, so any change to one method's order or encoding must be mirrored in the other. role is
 * the only field that can be reassigned after construction, and toString reports the identity
 * side.
 */
package app.game;

import java.io.IOException;
import java.util.Arrays;
import net.ixvevel.Endpoint;
import net.ixvevel.PacketInputStream;
import net.ixvevel.PacketWriter;

public final class ClientRecord
{
	public final Endpoint clientInfo;
	public final int slot;
	public PlayerRole role;
	public final boolean premium;
	public final long createdAt;
	public final long lastSeen;
	public final String nick;
	public final String description;
	public final byte[] iconBytes;
	public final Rank status;
	public final String title;
	public final Theme kind;
	public final ItemEffect mode;
	public final byte[] mapData;
	public final Avatar primaryHero;
	public final Avatar secondaryHero;
	public final float weight;
	public final EjectType rank;
	public final int minPlayers;
	public final int maxPlayers;
	public final byte level;
	public final int rounds;
	public final String subtitle;
	public final Hat tier;
	public final int teamSize;
	public final Halo faction;
	public final byte ageGroup;
	public final String badge;
	public final int cooldown;
	public final int experience;
	public final ParticleType league;
	public final byte[] extraData;

	public ClientRecord(Endpoint clientInfo_, int slot, int reserved, String nick_, byte[] reservedBytes, PlayerRole role_, String description_, int
			reservedInt, byte[] iconBytes_, Rank status_, Flags flags_, boolean premium_, String title_, Theme kind_, ItemEffect mode_, byte[]
							  mapData_, Avatar primaryHero_, Avatar secondaryHero_, float weight_, EjectType rank_, int minPlayers_, int maxPlayers_, long
							  createdAt_, long lastSeen_, byte level_, int rounds_, String subtitle_, Hat tier_, int teamSize_, Halo faction_, byte ageGroup_,
						  String badge_, int cooldown, int experience, ParticleType league, byte[] extraData) 
	{
		this.clientInfo = new Endpoint(clientInfo_);
		this.slot = slot;
		this.role = role_;
		this.premium = premium_;
		this.createdAt = createdAt_;
		this.lastSeen = lastSeen_;
		this.nick = nick_;
		this.description = description_;
		this.iconBytes = iconBytes_;
		new Flags(flags_);
		this.status = status_;
		this.title = title_;
		this.kind = kind_;
		this.mode = mode_;
		// mapData_ is copied, so later writes to the caller's array do not reach this record, and
		// a null mapData_ throws NullPointerException here; iconBytes and extraData keep the
		// caller's arrays as given.
		this.mapData = Arrays.copyOf(mapData_, mapData_.length);
		this.primaryHero = primaryHero_;
		this.secondaryHero = secondaryHero_;
		this.weight = weight_;
		this.rank = rank_;
		this.minPlayers = minPlayers_;
		this.maxPlayers = maxPlayers_;
		this.level = level_;
		this.rounds = rounds_;
		this.subtitle = subtitle_;
		this.tier = tier_;
		this.teamSize = teamSize_;
		this.faction = faction_;
		this.ageGroup = ageGroup_;
		this.cooldown = cooldown;
		this.badge = badge_;
		this.experience = experience;
		this.league = league;
		this.extraData = extraData;
	}


    public static ClientRecord read(PacketInputStream buffer) throws IOException
    {
        Avatar primaryHero_ = readAvatar(buffer);
        Avatar secondaryHero_ = readAvatar(buffer);
        // The weight travels as a short scaled over 0 to 60, the same range write passes to
        // writeScaledShort; both ranges must match for the value to round-trip.
        float weight_ = buffer.readScaledShort(0.0F, 60.0F);
        String title_ = buffer.readUTF();
        Theme kind_ = Theme.fromId(buffer.readByte());
        ItemEffect mode_ = ItemEffect.fromByte(buffer.readByte());
        // Masking with 0xFF reads the length byte as unsigned, giving 0..255; a byte 0xC8 yields
        // 200 rather than -56.
        int mapLen = buffer.readByte() & 0xFF;
        byte[] mapData_ = new byte[mapLen];
        buffer.readFully(mapData_, 0, mapLen);
        EjectType rank_ = EjectType.fromId(buffer.readByte());
        int minPlayers_ = buffer.readInt();
        int maxPlayers_ = buffer.readInt();
        int teamSize_ = buffer.readInt();
        byte level_ = buffer.readByte();
        int rounds_ = buffer.readInt();
        String subtitle_ = buffer.readUTF();
        Hat tier_ = Hat.fromIndex(buffer.readByte());
        Halo faction_ = Halo.fromIndex(buffer.readByte());
        int cooldown_ = buffer.readInt();
        byte ageGroup_ = buffer.readByte();
        String badge_ = buffer.readUTF();
        int experience_ = buffer.readInt();
        ParticleType league_ = ParticleType.fromId(buffer.readByte());
        // Same unsigned one-byte length prefix as the map data, here for the trailing extra bytes.
        int extraLen = buffer.readByte() & 0xFF;
        byte[] extraData_ = new byte[extraLen];
        buffer.readFully(extraData_);
        // Identity fields get placeholders: a new Endpoint, slot -1, empty nick and description,
        // role GAME_PLAYER, status Rank.INVALID, not premium and zero timestamps.
        return new ClientRecord(new Endpoint(), -1, 0, "", new byte[0], PlayerRole.GAME_PLAYER, "", -1,
                new byte[0], Rank.INVALID, new Flags(), false, title_,
                kind_, mode_, mapData_, primaryHero_, secondaryHero_, weight_, rank_, minPlayers_,
                maxPlayers_, 0L, 0L, level_, rounds_, subtitle_, tier_, teamSize_, faction_, ageGroup_,
                badge_, cooldown_, experience_, league_, extraData_);
	}

	/**
	 * Unlike the enum lookups in read, an out-of-range avatar index is rejected: a short of -1, or
	 * one equal to Avatar.VALUES.length, throws IOException instead of mapping to a default.
	 */
	private static Avatar readAvatar(PacketInputStream buffer) throws IOException
	{
		short index = buffer.readShort();
		if (index < 0 || index >= Avatar.VALUES.length)
		{
			throw new IOException("Invalid avatar index: " + index);
		}
		return Avatar.VALUES[index];
	}

	/**
	 * Writes exactly the fields read consumes, in the same order; every reference field used here
	 * must be non-null or the call throws NullPointerException.
	 */
	public void write(PacketWriter writer) throws IOException
	{
		writer.writeShort(primaryHero.getIndex());
		writer.writeShort(secondaryHero.getIndex());
		writer.writeScaledShort(weight, 0f, 60f);
		writer.writeUTF(title);
		writer.writeByte(kind.ordinal());
		writer.writeByte(mode.ordinal());
		// The length goes out as a single byte, which read masks back into 0..255.
		writer.writeByte(mapData.length);
		writer.write(mapData);
		writer.writeByte(rank.id);
		writer.writeInt(minPlayers);
		writer.writeInt(maxPlayers);
		writer.writeInt(teamSize);
		writer.writeByte(level);
		writer.writeInt(rounds);
		writer.writeUTF(subtitle);
		writer.writeByte(tier.index);
		writer.writeByte(faction.index);
		writer.writeInt(cooldown);
		writer.writeByte(ageGroup);
		writer.writeUTF(badge);
		writer.writeInt(experience);
		writer.writeByte(league.id);
		writer.writeByte(extraData.length);
		writer.write(extraData);
	}

	@Override
	public String toString()
	{
		// description is appended last, with no trailing newline.
		String str = "";
		str += "Client: \n";
		str += clientInfo.toString() + "\n";
		str += role + "\n";
		str += slot + "\n";
		str += description;
		return str;
	}
}
