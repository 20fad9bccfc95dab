/*
 * Decodes a level-info frame (type 15) into public fields. read always takes an avatar id, a name
 * and a version, resets every other field to a default, then reads optional blocks in a fixed
 * order. Between most blocks it returns true once the stream is empty, so a shorter payload leaves
 * later fields at their defaults. Two color arrays are length-checked, and any read error is
 * rethrown unchecked.
 */
package app.packet2;

import app.dialog.StatsHelper;
import app.game.Avatar;
import app.game.ElementType;
import app.game.Emblem;
import app.game.GuildRank;
import app.game.ItemType2;
import app.game.TimeUtil;
import app.game.Skin;
import app.game.Terrain;
import app.game.TerrainType;
import java.io.ByteArrayInputStream;
import java.util.Arrays;

public final class LevelInfo extends BasePacket {
	public short pack;
	public byte sub;
	public int value;
	public TerrainType terrainType;
	public ItemType2 itemType;
	public int count;
	public byte modifier;
	public short flags;
	public String tag;
	public int index;
	public long seed;
	public String label;
	public byte[] extraBytes;
	public GuildRank guildRank;
	public ElementType element;
	public byte sevenIndex;
	public int bonus;
	public Skin skin;
	public String name;
	public int version;
	public Avatar avatar;
	public Terrain terrain;
	public int terrainValue;
	public byte[] aliasColors;
	public String note;
	public float scale;
	public byte[] levelColors;
	public Avatar secondAvatar;
	public int rank;

	public LevelInfo() {
		super((byte) 15);
	}

	@Override
	public final boolean read(Frame packet) {
		try {
			tick = packet.tick;
			PacketReader in = new PacketReader(new ByteArrayInputStream(packet.data));
			avatar = Avatar.fromId(in.readShort());
			name = in.readUTF();
			version = in.readInt();
			// The resets must come before the first early return, or a short payload read into a
			// reused instance would keep values from the previous frame.
			terrain = Terrain.NONE;
			terrainValue = 0;
			aliasColors = new byte[0];

			Emblem emblem = Emblem.NONE;

			sub = -1;
			pack = 0;
			value = 0;
			note = "";
			terrainType = TerrainType.DEFAULT;
			itemType = ItemType2.NONE;
			count = 0;
			modifier = -1;
			flags = 0;
			tag = "";
			index = 0;
			seed = -1;
			label = "";
			extraBytes = new byte[0];
			guildRank = GuildRank.INVALID;
			element = ElementType.NONE;
			rank = 0;
			skin = Skin.NONE;
			sevenIndex = 0;
			secondAvatar = Avatar.DEFAULT;
			bonus = 0;
			scale = 0.0f;
			levelColors = TimeUtil.emptyBytes;
			// Each optional block is only present in newer payloads
			if (in.available() <= 0) {
				return true;
			}
			terrain = Terrain.byIndex(in.readByte());
			terrainValue = in.readInt();
			if (in.available() <= 0) {
				return true;
			}
			// The array is allocated before the check, so a negative length throws
			// NegativeArraySizeException and a length above 16 throws the RuntimeException before
			// any color byte is read.
			byte aliasColorsLength = in.readByte();
			aliasColors = new byte[aliasColorsLength];
			if (aliasColorsLength > 16) {
				throw new RuntimeException("INVALID ALIAS COLORS LENGTH!");
			}
			in.readFully(aliasColors);
			if (in.available() <= 0) {
				return true;
			}
			sub = in.readByte();
			pack = in.readShort();
			if (in.available() <= 0) {
				return true;
			}
			value = in.readInt();
			if (in.available() <= 0) {
				return true;
			}
			note = in.readUTF();
			terrainType = TerrainType.fromId(in.readByte());
			if (in.available() <= 0) {
				return true;
			}
			count = in.readInt();
			if (in.available() <= 0) {
				return true;
			}
			itemType = ItemType2.fromId(in.readByte());
			if (in.available() <= 0) {
				return true;
			}
			// This group of reads runs with no emptiness check between its members, so a payload
			// cut inside it fails with an exception rather than returning early.
			seed = in.readLong();
			label = in.readUTF();
			extraBytes = new byte[in.readByte()];
			in.readFully(extraBytes);
			guildRank = GuildRank.fromId(in.readByte());
			if (in.available() <= 0) {
				return true;
			}
			modifier = in.readByte();
			flags = in.readShort();
			tag = in.readUTF();
			index = in.readInt();
			if (in.available() <= 0) {
				return true;
			}
			rank = in.readInt();
			if (in.available() <= 0) {
				return true;
			}
			skin = Skin.fromIndex(in.readByte());
			if (in.available() <= 0) {
				return true;
			}
			element = ElementType.fromCode(in.readByte());
			if (in.available() <= 0) {
				return true;
			}
			// One byte fills all five slots; e.g. 3 gives {3,3,3,3,3}. A length-prefixed block
			// later in the payload, if present, replaces this array.
			levelColors = new byte[5];
			byte level = in.readByte();
			byte[] levelColors2 = levelColors;
			Arrays.fill(levelColors2, level);
			if (in.available() <= 0) {
				return true;
			}
			sevenIndex = StatsHelper.sanitizeSevenIndex(in.readByte());
			if (in.available() <= 0) {
				return true;
			}
			secondAvatar = Avatar.fromId(in.readShort());
			bonus = in.readInt();
			scale = in.readScaled16(60.0f);
			if (in.available() <= 0) {
				return true;
			}
			// This int is read only to reach the final colors block.
			in.readInt();
			if (in.available() <= 0) {
				return true;
			}
			// Accepts at most 5 bytes, the same size as the filled array above.
			byte levelColorsLength = in.readByte();
			levelColors = new byte[levelColorsLength];
			if (levelColorsLength > 5) {
				throw new RuntimeException("INVALID LEVEL COLORS LENGTH");
			}
			in.readFully(levelColors);
			return true;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
