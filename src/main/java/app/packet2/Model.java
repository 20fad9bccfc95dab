/*
 * Decodes a player model frame in two ways. read walks a layout that depends on the sender's
 * version short: each field tied to a version is read only once version reaches it, keeping the
 * stream aligned, and only id, version and the source RawPacket are stored. handle reads a fixed
 * layout with no version checks and packs its values into a ClientInfo stored in data. Snapshot
 * extends this class for the type 118 layout.
 */
package app.packet2;

import app.dialog.StatsHelper;
import app.game.Avatar;
import app.game.ClientInfo;
import app.game.ElementType;
import app.game.Emblem;
import app.game.GameMode;
import app.game.ItemType2;
import app.game.TimeUtil;
import app.game.PresenceStatus;
import app.game.Skin;
import app.game.Terrain;
import app.game.TerrainType;
import app.game.Toggles;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;

public class Model extends BasePacket {
	public RawPacket wrapper;
	public short version;
	public int id;
	public ClientInfo data;

	public Model() {
		super((byte) 6);
	}

	/**
	 * The int argument only selects this constructor and type code 118, the code Snapshot writes
	 * in its header.
	 */
	public Model(int i) {
		super((byte) 118);
	}

	@Override
	public boolean read(Frame packet) {
		try {
			// The frame must be a RawPacket; any other Frame fails this cast, and the catch
			// rethrows the ClassCastException.
			wrapper = (RawPacket) packet;
			PacketReader in = new PacketReader(new ByteArrayInputStream(packet.data));
			id = in.readInt();
			in.readByte();
			in.readByte();
			in.readInt();
			in.readUTF();
			byte statusCode = in.readByte();
			// Only codes 0 to 3 are looked up; other values are skipped without error.
			if (statusCode >= 0 && statusCode < 4) {
				PresenceStatus status = PresenceStatus.VALUES[statusCode];
			}
			version = in.readShort();
			in.readBoolean();
			Avatar.fromId(in.readShort());
			// Field layout depends on the sender's version
			if (version >= 1169) {
				Terrain.byIndex(in.readByte());
				in.readUTF();
			} else {
				in.readUTF();
				Terrain.byIndex(in.readByte());
			}
			in.readInt();
			if (version >= 319) {
				// Allocated before the check, so a negative length throws
				// NegativeArraySizeException and one above 16 throws the RuntimeException.
				byte aliasLength = in.readByte();
				byte[] aliasColors = new byte[aliasLength];
				if (aliasLength > 16) {
					throw new RuntimeException("INVALID ALIAS COLORS LENGTH!");
				}
				in.readFully(aliasColors, 0, aliasLength);
			}
			if (version >= 375) {
				in.readByte();
			} else {
				Emblem emblem = Emblem.NONE;
			}
			if (version >= 381) {
				in.readInt();
			}
			if (version >= 383) {
				in.readUTF();
				TerrainType.fromId(in.readByte());
			} else {
				TerrainType terrainType = TerrainType.DEFAULT;
			}
			if (version >= 387) {
				in.readInt();
			}
			if (version >= 413) {
				ItemType2.fromId(in.readByte());
			}
			if (version >= 433) {
				in.readByte();
				in.readUTF();
				in.readInt();
			} else {
				Emblem emblem = Emblem.NONE;
			}
			if (version >= 449) {
				in.readInt();
			}
			if (version >= 463) {
				Skin.fromIndex(in.readByte());
			} else {
				Skin skin = Skin.NONE;
			}
			if (version >= 507) {
				ElementType.fromCode(in.readByte());
			}
			// Three color layouts: from 835 a length-prefixed array of at most 5 bytes, from 531
			// one byte that fills five slots, below 531 nothing is read.
			if (version >= 835) {
				byte levelColorsLength = in.readByte();
				byte[] levelColors = new byte[levelColorsLength];
				if (levelColorsLength > 5) {
					throw new RuntimeException("INVALID LEVEL COLORS LENGTH");
				}
				in.readFully(levelColors);
			} else if (version >= 531) {
				byte[] rawColors = new byte[5];
				Arrays.fill(rawColors, in.readByte());
			} else {
				byte[] emptyBytes = TimeUtil.emptyBytes;
			}
			if (version >= 541) {
				in.readByte();
			}
			if (version >= 681) {
				Avatar.fromId(in.readShort());
				in.readScaled16(60.0f);
				in.readInt();
			}
			if (version >= 1087) {
				in.readLong();
			}
			GameMode gameMode = GameMode.FFA;
			return true;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	@Override
	public final boolean handle(Frame packet) throws IOException {
		// tick is set to 0 here instead of being copied from the frame as the read methods of
		// other packets do.
		tick = 0;
		PacketReader in = new PacketReader(new ByteArrayInputStream(packet.data));
		id = in.readInt();
		version = in.readShort();
		// Avatar indexes go through avatarAt, so out-of-range values become Avatar.DEFAULT instead
		// of being passed to Avatar.fromId.
		Avatar avatar = avatarAt(in.readShort());
		Avatar avatar2 = avatarAt(in.readShort());
		float scale = in.readScaled16(10.0f);
		String name = in.readUTF();
		ElementType element = ElementType.fromCode(in.readByte());
		byte sevenIndex = StatsHelper.sanitizeSevenIndex(in.readByte());
		byte aliasLength = in.readByte();
		byte[] aliasColors = new byte[aliasLength];
		in.readFully(aliasColors, 0, aliasLength);
		Terrain terrain = Terrain.byIndex(in.readByte());
		int selectorId = in.readInt();
		int variantIndex = in.readInt();
		int selectorIndex = in.readInt();
		byte statusCode = in.readByte();
		int score = in.readInt();
		String note = in.readUTF();
		TerrainType godModeValue = TerrainType.fromId(in.readByte());
		ItemType2 itemType2 = ItemType2.fromId(in.readByte());
		int countdown = in.readInt();
		byte modifier = in.readByte();
		String tag = in.readUTF();
		int index = in.readInt();
		Skin skin = Skin.fromIndex(in.readByte());
		byte levelColorsLength = in.readByte();
		byte[] levelColors = new byte[levelColorsLength];
		in.readFully(levelColors);
		boolean obfuscate = in.readBoolean();
		data = new ClientInfo(new Endpoint(), new byte[0], new Toggles(), name, element, sevenIndex, aliasColors,
				avatar, avatar2, scale, terrain, selectorId, variantIndex, statusCode, score, note, godModeValue,
				selectorIndex, itemType2, modifier, tag, countdown, index, skin, levelColors, obfuscate);
		return true;
	}

	@Override
	public final String toString() {
		return "ID " + id + " wrapper " + wrapper + " data " + data;
	}

	/**
	 * Maps an index into Avatar.VALUES; a negative or too-large index, e.g. -1, returns
	 * Avatar.DEFAULT.
	 */
	private static Avatar avatarAt(short index) {
		if (index >= 0 && index < Avatar.VALUES.length) {
			return Avatar.VALUES[index];
		}
		return Avatar.DEFAULT;
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
