/*
 * Serialises and parses a client's preference record. encode always writes the full layout. decode
 * first sets every field to a default, then reads optional groups one after another, each guarded
 * by input.available(), so a shorter payload stops at a group boundary and leaves the later fields
 * at their defaults. The writes in encode match the reads in decode position for position, even
 * where the names on the two sides differ, so any change to one needs the same change to the
 * other.
 */
package net.ixvevel;

import app.packet2.RawPacket;

import app.game.Avatar;
import app.game.EjectType;
import app.game.Halo;
import app.game.Hat;
import app.game.ItemEffect;
import app.game.ParticleType;
import app.game.Pet;
import app.game.Rank;
import app.game.TimeUtil;
import app.game.Theme;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.logging.Level;
import logging.Logger;

public class ClientPreferencesPacket extends Packet
{
	public byte flags;
	public short layoutCode;
	public byte[] aliasColors;
	public String tag;
	public int tagSize;
	public Hat theme;
	public ParticleType fontStyle;
	public byte[] levelColors;
	public ItemEffect spectatorMode;
	public float zoomLevel;
	public int soundVolume;
	public Avatar team;
	public String playerName;
	public int version;
	public EjectType eject;
	public int level;
	public String language;
	public int cameraMode;
	public Halo navigation;
	public long timeLimit;
	public String avatarUrl;
	public byte[] badgeData;
	public Rank rank;
	public byte ticks;
	public short reserved;
	public int gridSize;
	public Theme displayMode;
	public Avatar partner;
	public int testArg;
	public ClientPreferencesPacket() { super(PacketType.CLIENT_PREFERENCES); }
	/**
	 * theme and theme_ are different parameters: theme_ supplies the Hat index written after
	 * language, and theme supplies the ordinal written later, which decode stores as displayMode.
	 */
	public static byte[] encode(PacketWriter writer, int requestId, Avatar avatar, Avatar partner, float zoomLevel, EjectType eject, int testArg, int level, String name, Theme theme, ItemEffect itemEffect, byte[] aliasColors, int version, byte flags, short layoutCode, int soundVolume, String language, Hat theme_, int cameraMode, Halo halo, long timestamp, String avatarUrl, byte[] badgeData, Rank rank, byte ticks, short reserved, String tag, int tagSize, int gridSize, ParticleType effect, byte[] levelColors, int timeLimit)
	{
		try
		{
			Packet.writeHeaderWithRequestId(writer, PacketType.CLIENT_PREFERENCES, requestId);
			writer.writeShort(avatar.getId());
			writer.writeUTF(name);
			writer.writeInt(version);
			writer.writeByte(eject.id);
			writer.writeInt(testArg);
			// Alias colours are prefixed by a one-byte length, and decode throws when that length
			// is above 16.
			writer.writeByte(aliasColors.length);
			writer.write(aliasColors, 0, aliasColors.length);
			writer.writeByte(flags);
			writer.writeShort(layoutCode);
			writer.writeInt(soundVolume);
			writer.writeUTF(language);
			writer.writeByte(theme_.index);
			writer.writeInt(cameraMode);
			writer.writeByte(halo.index);
			// decode stores this long in its timeLimit field, which defaults to -1 when the group
			// is absent.
			writer.writeLong(timestamp);
			writer.writeUTF(avatarUrl);
			writer.writeByte(badgeData.length);
			writer.write(badgeData);
			// Rank is sent as its ordinal and read back through Rank.fromOrdinal.
			writer.writeByte(rank.ordinal());
			writer.writeByte(ticks);
			writer.writeShort(reserved);
			writer.writeUTF(tag);
			writer.writeInt(tagSize);
			writer.writeInt(gridSize);
			writer.writeByte(effect.id);
			writer.writeByte(theme.ordinal());
			// Only the first level colour goes here, matching the decode step that copies one byte
			// into all five levels. An empty levelColors array makes this throw, so encode returns
			// null.
			writer.writeByte(levelColors[0]);
			writer.writeByte(itemEffect.ordinal());
			writer.writeShort(partner.getId());
			// zoomLevel is packed into 16 bits over the range 0 to 60, and decode's
			// readScaledShort maps a raw 32768 back to about 30.0.
			writer.writeScaledShort(zoomLevel, 0.0F, 60.0F);
			writer.writeInt(level);
			// decode reads this int and discards it.
			writer.writeInt(timeLimit);
			// The full level colour list follows as a length-prefixed block, and decode accepts at
			// most 5 entries.
			writer.writeByte(levelColors.length);
			writer.write(levelColors);
		}
		catch (Exception e)
		{
			Logger.log(Level.SEVERE, "Exception occurred writing data.\n" + e.toString(), e);
			return null;
		}
		return writer.toBytes();
	}

	@Override
	public boolean decode(RawPacket data) throws IOException
	{
		this.requestId = data.requestId;
		PacketInputStream input = new PacketInputStream(new ByteArrayInputStream(data.data));
		// These three leading fields are mandatory; a payload too short to hold them makes the
		// reads throw EOFException.
		this.team = Avatar.fromId(input.readShort());
		this.playerName = input.readUTF();
		this.version = input.readInt();
		// Defaults for fields that older clients do not send
		this.eject = EjectType.NONE;
		this.level = 0;
		this.aliasColors = new byte[0];
		this.flags = Pet.DEFAULT.code;
		this.layoutCode = 0;
		this.soundVolume = 0;
		this.language = "";
		this.theme = Hat.none;
		this.navigation = Halo.background;
		this.cameraMode = 0;
		this.ticks = Pet.DEFAULT.code;
		this.reserved = 0;
		this.tag = "";
		this.tagSize = 0;
		this.timeLimit = (long) -1;
		this.avatarUrl = "";
		this.badgeData = new byte[0];
		this.rank = Rank.INVALID;
		this.displayMode = Theme.DEFAULT;
		this.gridSize = 0;
		this.fontStyle = ParticleType.NONE;
		this.spectatorMode = ItemEffect.NONE;
		this.partner = Avatar.DEFAULT;
		this.testArg = 0;
		this.zoomLevel = 0.0F;
		this.levelColors = TimeUtil.defaults;
		// Each available() check marks a group boundary. The fields inside a group are read
		// without further checks, so a payload that ends partway through a group throws
		// EOFException rather than falling back to defaults.
		if (input.available() > 0)
		{
			this.eject = EjectType.fromId(input.readByte());
			this.testArg = input.readInt();
			if (input.available() > 0)
			{
				// The length byte is signed, so a value of 0x80 or more gives a negative size, and
				// the allocation throws NegativeArraySizeException before the limit of 16 is
				// checked.
				this.aliasColors = new byte[input.readByte()];
				if (this.aliasColors.length > 16)
				{
					throw new RuntimeException("INVALID ALIAS COLORS LENGTH!");
				}

				input.readFully(this.aliasColors);
				if (input.available() > 0)
				{
					this.flags = input.readByte();
					this.layoutCode = input.readShort();
					if (input.available() > 0)
					{
						this.soundVolume = input.readInt();
						if (input.available() > 0)
						{
							this.language = input.readUTF();
							this.theme = Hat.fromIndex(input.readByte());
							if (input.available() > 0)
							{
								this.cameraMode = input.readInt();
								if (input.available() > 0)
								{
									this.navigation = Halo.fromIndex(input.readByte());
									if (input.available() > 0)
									{
										this.timeLimit = input.readLong();
										this.avatarUrl = input.readUTF();
										// The badge length is a signed byte, so from 0 to 127
										// badge bytes are accepted.
										this.badgeData = new byte[input.readByte()];
										input.readFully(this.badgeData);
										this.rank = Rank.fromOrdinal(input.readByte());
										if (input.available() > 0)
										{
											this.ticks = input.readByte();
											this.reserved = input.readShort();
											this.tag = input.readUTF();
											this.tagSize = input.readInt();
											if (input.available() > 0)
											{
												this.gridSize = input.readInt();
												if (input.available() > 0)
												{
													this.fontStyle = ParticleType.fromId(input.readByte());
													if (input.available() > 0)
													{
														this.displayMode = Theme.fromId(input.readByte());
														if (input.available() > 0)
														{
															// A single colour applied to all five levels
															this.levelColors = new byte[5];
															// A later length-prefixed block, when present,
															// replaces these five copies.
															Arrays.fill(this.levelColors, input.readByte());
															if (input.available() > 0)
															{
																this.spectatorMode = ItemEffect.fromByte(input.readByte());
																if (input.available() > 0)
																{
																	this.partner = Avatar.fromId(input.readShort());
																	// This uses the same 0 to 60 scale as encode: raw 0
																	// gives 0.0 and raw 65535 gives 60.0.
																	this.zoomLevel = input.readScaledShort(0.0F, 60.0F);
																	this.level = input.readInt();
																	if (input.available() > 0)
																	{
																		// This int is encode's timeLimit parameter and is
																		// skipped.
																		input.readInt();
																		if (input.available() > 0)
																		{
																			this.levelColors = new byte[input.readByte()];
																			// Up to 5 entries are allowed, and a shorter list,
																			// for example of length 2, leaves levelColors with 2
																			// entries rather than 5.
																			if (this.levelColors.length > 5)
																			{
																				throw new RuntimeException("INVALID LEVEL COLORS LENGTH");
																			}

																			input.readFully(this.levelColors);
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		// Parsing errors surface only as exceptions; this method always returns true.
		return true;
	}
}
