/*
 * Packs per-tick game state into size-limited packets and reads them back. encodeUpdates writes
 * players, then team cells, then missiles, then ornaments into a PacketWriter, and starts a new
 * packet through createBuffer whenever the next record would exceed the size limit. patchHeader
 * writes the real counts into each finished packet. The counts and id offsets are instance state
 * that both directions use, so missile and ornament ids continue from one packet to the next.
 * decode reads one packet's header and its four record sections in that same order.
 */
package net.ixvevel;

import app.packet2.RawPacket;

import app.game.Bounds;
import app.game.Circle;
import app.game.EjectType;
import app.game.GameMode;
import app.game.Halo;
import app.game.Hat;
import app.game.ItemEffect;
import app.game.LevelData;
import app.game.Missile;
import app.game.Mode;
import app.game.Ornament;
import app.game.ParticleType;
import game.Player;
import app.game.PlayerCell;
import app.game.Rank;
import app.game.Theme;
import app.game.Tuning;
import app.game.XpCurve;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import logging.Logger;

public class GameDataPacket extends Packet {

	public int gameId;

	public List<LevelData> objects = new ArrayList<LevelData>();
	public int objectCount = 0;

	public List<Tuning> blocks = new ArrayList<Tuning>();
	public int blockCount = 0;

	public List<PointData> pickups = new ArrayList<PointData>();
	public int pickupCount = 0;
	/**
	 * Position of this packet's first pickup within the whole update; decode numbers pickups from
	 * it.
	 */
	public int pickupIdOffset = 0;

	public List<Bounds> zones = new ArrayList<Bounds>();
	public int zoneCount = 0;
	/**
	 * Same role as pickupIdOffset for zones, but sent as a single byte.
	 */
	public int zoneIdOffset = 0;

	public GameDataPacket() {
		super(PacketType.GAME_DATA);
	}

	/**
	 * Overwrites the placeholder counts that writeHeader left at fixed offsets 9 to 16, with each
	 * short written high byte first. The object, block and zone values keep only their low 8 bits.
	 */
	private byte[] patchHeader(PacketWriter buffer) {
		byte[] data = buffer.toBytes();

		data[9] = (byte) objectCount;
		data[10] = (byte) blockCount;
		data[11] = (byte) ((pickupIdOffset >>> 8) & 0xFF);
		data[12] = (byte) ((pickupIdOffset >>> 0) & 0xFF);
		data[13] = (byte) ((pickupCount >>> 8) & 0xFF);
		data[14] = (byte) ((pickupCount >>> 0) & 0xFF);
		data[15] = (byte) zoneIdOffset;
		data[16] = (byte) zoneCount;

		return data;
	}

	/**
	 * Zeroes the per-packet counts and moves each id offset past the records already sent.
	 * Example: a packet closed with 40 pickups at offset 0 leaves the next packet at offset 40.
	 */
	private void rollOverCounts() {
		objectCount = 0;
		blockCount = 0;

		pickupIdOffset += pickupCount;
		pickupCount = 0;

		zoneIdOffset += zoneCount;
		zoneCount = 0;
	}

	/**
	 * The header is written before the roll-over, so it holds stale counts that patchHeader
	 * replaces later. The previous packet must already be patched when this runs, or its counts
	 * are lost.
	 */
	private PacketWriter createBuffer(int tick, float scale) throws IOException {
		PacketWriter buffer = new PacketWriter();
		writeHeader(buffer, tick, scale);
		rollOverCounts();
		return buffer;
	}

	private void writeHeader(PacketWriter buffer, int tick, float scale) throws IOException {
		Packet.writeHeader(buffer, PacketType.GAME_DATA);
		buffer.writeInt(tick);
		buffer.writeFloat(scale);
		// 9
		buffer.writeByte(objectCount);
		// 10
		buffer.writeByte(blockCount);
		// 11
		buffer.writeShort(pickupIdOffset);
		// 13
		buffer.writeShort(pickupCount);
		// 15
		buffer.writeByte(zoneIdOffset);
		// 16
		buffer.writeByte(zoneCount);
	}

	@Override
	public boolean decode(RawPacket packet) throws IOException {
		// Reads the header fields in writeHeader's order, then the four record sections. Records
		// are appended to the lists without clearing them, so decoding several packets into one
		// instance accumulates them.
		PacketInputStream in = new PacketInputStream(new ByteArrayInputStream(packet.data));

		gameId = in.readInt();
		float scale = in.readFloat();

		objectCount = in.readByte();
		blockCount = in.readUnsignedByte();

		pickupIdOffset = in.readShort();
		pickupCount = (int) in.readShort();

		zoneIdOffset = in.readUnsignedByte();
		zoneCount = in.readUnsignedByte();

		for (int i = 0; i < objectCount; ++i) {
			LevelData data = new LevelData();
			data.id = in.readByte();
			data.width = in.readShort();
			data.ejectType = EjectType.fromId(in.readByte());
			data.maxPlayers = in.readInt();
			data.minPlayers = in.readInt();
			data.gameSpeed = in.readByte();
			data.height = in.readShort();
			data.author = in.readUTF();
			data.hat = Hat.fromIndex(in.readByte());
			data.halo = Halo.fromIndex(in.readByte());
			data.level = in.readByte();
			data.spawnX = in.readShort();
			data.filename = in.readUTF();
			data.respawnTime = in.readInt();
			data.timeLimit = in.readInt();
			data.particleType = ParticleType.fromId(in.readByte());
			data.mapData = new byte[in.readUnsignedByte()];
			in.readFully(data.mapData);
			data.itemEffect = ItemEffect.fromByte(in.readByte());
			data.spawnY = in.readShort();
			data.scale = in.readScaledShort(0f, 60f);
			data.scoreLimit = in.readInt();
			data.seed = in.readInt();
			data.team = in.readByte();
			data.description = in.readUTF();
			data.theme = Theme.fromId(in.readByte());
			data.spawnData = new byte[in.readUnsignedByte()];
			// A spawn data length above 16 aborts decoding with a RuntimeException before any of
			// those bytes are read.
			if (data.spawnData.length > 16)
				throw new RuntimeException("INVALID ALIAS COLORS LENGTH!");
			in.readFully(data.spawnData);
			data.flags = in.readInt();
			data.mapVersion = in.readShort();
			data.title = in.readUTF();
			data.extraData = new byte[in.readUnsignedByte()];
			in.readFully(data.extraData);
			data.rank = Rank.fromOrdinal(in.readByte());
			int modeIndex = in.readByte();
			// An out-of-range mode index stops decoding with IOException instead of indexing past
			// the array.
			if (modeIndex < 0 || modeIndex >= Mode.constants.length)
				throw new IOException("Invalid mode index: " + modeIndex);
			data.mode = Mode.constants[modeIndex];
			objects.add(data);
		}

		for (int i = 0; i < blockCount; ++i) {
			Tuning data = new Tuning();
			data.kind = in.readByte();
			// Radius and speed are 24-bit values scaled from 0 to the header's scale; drag uses
			// the fixed 0 to 500000 range that encodeUpdates uses for throttle.
			data.radius = in.readScaled24(0f, scale);
			data.speed = in.readScaled24(0f, scale);
			data.drag = in.readScaled24(0f, 500000f);
			blocks.add(data);
		}

		for (int i = 0; i < pickupCount; ++i) {
			PointData data = new PointData();
			// Pickup ids are not sent; each is the offset plus its position. Example: offset 40
			// and i 2 give id 42.
			data.id = pickupIdOffset + i;
			data.x = in.readScaled24(0f, scale);
			data.y = in.readScaled24(0f, scale);
			pickups.add(data);
		}

		for (int i = 0; i < zoneCount; ++i) {
			Bounds data = new Bounds();
			// Zone indexes follow the same rule, starting from zoneIdOffset.
			data.index = zoneIdOffset + i;
			data.count = in.readByte();
			data.offset = in.readScaled24(0f, scale);
			data.scale = in.readScaled24(0f, scale);
			zones.add(data);
		}

		return true;
	}

	/**
	 * Returns one byte array per packet, and endpoint.version decides which player fields are
	 * included. If an exception occurs, it is logged and the packets finished so far are returned.
	 */
	public List encodeUpdates(int tick, float scale, List contestants, List teams, Missile[] missiles,
			Ornament[] ornaments, Endpoint endpoint, GameMode mode) {
		final List buffers = new ArrayList();
		/* battle royale sized packets are permitted at bigger sizes */
		final int maxDataSize = (mode == GameMode.BATTLE_ROYALE) ? 1436 : 512;

		try {
			// Counts roll over before the offsets are zeroed, because the roll-over adds them into
			// offsets left over from a previous call.
			rollOverCounts();

			this.pickupIdOffset = 0;
			this.zoneIdOffset = 0;

			// Each record is built in tmp first, so its length is known before deciding whether it
			// fits the current packet.
			PacketWriter tmp = new PacketWriter();
			PacketWriter buffer = createBuffer(tick, scale);
			Player player = null;
			for (Object item : contestants) {
				player = (Player) item;
				// Only players with playing set are encoded and counted.
				if (!player.playing)
					continue;

				tmp.reset();
				tmp.writeByte(player.slotIndex);
				tmp.writeShort(player.skin.getId());
				tmp.writeByte(player.ejectType.id);
				tmp.writeInt(player.score);

				// Each higher version threshold adds fields on top of the lower ones. Example:
				// version 400 gets petSkin, pet id and code, petName and hat, but no halo, which
				// needs 413.
				if (endpoint.version >= 387)
					tmp.writeInt(player.petSkin);

				if (endpoint.version >= 375) {
					tmp.writeByte(player.pet.id);
					tmp.writeShort(player.pet.getCode());

					if (endpoint.version >= 383) {
						tmp.writeUTF(player.petName);
						tmp.writeByte(player.hat.index);

						if (endpoint.version >= 413) {
							tmp.writeByte(player.halo.index);

							if (endpoint.version >= 433) {
								tmp.writeByte(player.secondPet.id);
								tmp.writeShort(player.secondPet.getCode());
								tmp.writeUTF(player.secondPetName);
								tmp.writeInt(player.secondPetSkin);

								if (endpoint.version >= 449) {
									tmp.writeInt(player.particleVariant);
									if (endpoint.version >= 463) {
										tmp.writeByte(player.particle.id);
										if (endpoint.version >= 531) {
											// From 835 the whole skinData array is sent with a
											// one-byte length; from 531 to 834 only its first byte
											// is sent.
											if (endpoint.version >= 835) {
												tmp.writeByte(player.skinData.length);
												tmp.write(player.skinData);
											} else {
												tmp.writeByte(player.skinData[0]);
											}
											if (endpoint.version >= 541) {
												tmp.writeByte(player.nameEffect.ordinal());
												if (endpoint.version >= 681) {
													tmp.writeShort(player.altSkin.getId());
													tmp.writeScaledShort(player.skinCycleSeconds, 0.0f, 60.0f);
													tmp.writeInt(player.skinFlags);
												}
											}
										}
									}
								}
							}
						}
					}
				}

				tmp.writeInt(player.stats.bestScore);
				// A null team is sent as -1.
				tmp.writeByte((player.team == null) ? -1 : player.team.type);
				tmp.writeUTF(player.accountName);

				// From 319 the account name bytes follow with a one-byte length, preceded by
				// nameStyle from 507.
				if (endpoint.version >= 319) {
					if (endpoint.version >= 507)
						tmp.writeByte(player.nameStyle.ordinal());
					tmp.writeByte(player.accountNameBytes.length);
					tmp.write(player.accountNameBytes);
				}

				tmp.writeInt(player.accountId);
				tmp.writeShort(XpCurve.levelForSlow(player.accountStats.xp));
				tmp.writeUTF(player.name);

				if (endpoint.version >= 331) {
					tmp.writeByte(player.nameBytes.length);
					tmp.write(player.nameBytes);

					if (endpoint.version >= 341)
						tmp.writeByte(player.accountStatus.ordinal());

					tmp.writeByte(player.clickMode.ordinal());
				}

				// A record is never split: if it would overflow, the current packet is patched and
				// closed, and the record starts a fresh one.
				if (buffer.size() + tmp.length() > maxDataSize) {
					buffers.add(patchHeader(buffer));
					buffer = createBuffer(tick, scale);
				}

				// write object data to main buffer
				buffer.write(tmp.toBytes(), 0, tmp.length());
				++objectCount;
			}

			for (Object item : teams) {
				PlayerCell cell = (PlayerCell) item;
				tmp.reset();

				// Before 331 the level is sent modulo 46, and the throttle as a plain four-byte
				// float instead of a scaled 24-bit value.
				if (endpoint.version >= 331) {
					tmp.writeByte(cell.level);
				} else
					tmp.writeByte(cell.level % 46);
				tmp.writeScaledFloat24(cell.x, 0f, scale);
				tmp.writeScaledFloat24(cell.y, 0f, scale);

				if (endpoint.version >= 331) {
					tmp.writeScaledFloat24(cell.getThrottle(), 0f, 500000f);
				} else
					tmp.writeFloat(cell.getThrottle());

				if (buffer.size() + tmp.length() > maxDataSize) {
					buffers.add(patchHeader(buffer));
					buffer = createBuffer(tick, scale);
				}

				// write object data to main buffer
				buffer.write(tmp.toBytes(), 0, tmp.length());
				++blockCount;
			}

			int missileLength = missiles.length;
			// Missiles are counted as pickups and ornaments as zones, matching the sections decode
			// reads.
			for (int i = 0; i < missileLength; ++i) {
				Circle missile = missiles[i];
				tmp.reset();
				tmp.writeScaledFloat24(missile.x, 0f, scale);
				tmp.writeScaledFloat24(missile.y, 0f, scale);

				if (buffer.size() + tmp.length() > maxDataSize) {
					buffers.add(patchHeader(buffer));
					buffer = createBuffer(tick, scale);
				}

				// write object data to main buffer
				buffer.write(tmp.toBytes(), 0, tmp.length());
				++pickupCount;
			}

			for (Ornament ornament : ornaments) {
				tmp.reset();
				tmp.writeByte(ornament.type.ordinal());
				tmp.writeScaledFloat24(ornament.x, 0f, scale);
				tmp.writeScaledFloat24(ornament.y, 0f, scale);

				if (buffer.size() + tmp.length() > maxDataSize) {
					buffers.add(patchHeader(buffer));
					buffer = createBuffer(tick, scale);
				}

				// write object data to main buffer
				buffer.write(tmp.toBytes(), 0, tmp.length());
				++zoneCount;
			}

			// add final buffer
			if (objectCount > 0 || pickupCount > 0 || blockCount > 0 || zoneCount > 0) {
				buffers.add(patchHeader(buffer));
			}

		} catch (Exception e) {
			Logger.log(Level.SEVERE, "Exception occurred writing data. " + e.toString(), e);
		}
		return buffers;
	}
}
