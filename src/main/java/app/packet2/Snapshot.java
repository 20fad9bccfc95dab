/*
 * Writes and reads the type 118 snapshot, a fixed layout with no version checks. encode writes a
 * header, the fields in a set order and a trailing timestamp, returning null if any write throws;
 * read consumes the same sequence in the same order and stores the source RawPacket, version and
 * id. A change to the field order in one method must be made in the other.
 */
package app.packet2;

import app.game.Avatar;
import app.game.ElementType;
import app.game.GameMode;
import app.game.ItemType2;
import app.game.PresenceStatus;
import app.game.Skin;
import app.game.Terrain;
import app.game.TerrainType;
import java.io.ByteArrayInputStream;
import java.util.logging.Level;

public final class Snapshot extends Model {
	public static byte[] encode(PacketWriter out, int id, int sub, int teamType, int team, String state, PresenceStatus status, short version, boolean title, String octave, ElementType element, byte style, byte[] ring, Avatar rider, Avatar component, float animation, Terrain terrain, int selectorId, int pail, byte catalogColor, int variantIndex, String sublabel, TerrainType terSub, int score, ItemType2 badRatingsTotal, byte altitude, String catalogLabel, int secondColor, int id2, Skin skin, byte[] traveller, long horns) {
		try {
			// The header carries code 118, the type Model(int) assigns to this class, and tick 0.
			BasePacket.writeHeader((byte) 118, 0, out);
			out.writeLong(horns);
			out.writeShort(version);
			out.writeInt(id);
			out.writeByte(sub);
			out.writeByte(teamType);
			out.writeInt(team);
			// A null state is written as an empty string.
			if (state == null) {
				state = "";
			}
			out.writeUTF(state);
			out.writeByte(status.code);
			out.writeBoolean(title);
			out.writeShort(rider.getId());
			out.writeByte(terrain.id);
			out.writeUTF(octave);
			out.writeInt(selectorId);
			// ring and traveller are written with a one-byte length prefix; read rejects ring
			// above 16 bytes and traveller above 5.
			out.writeByte(ring.length);
			out.write(ring);
			out.writeByte(catalogColor);
			out.writeInt(variantIndex);
			out.writeUTF(sublabel);
			out.writeByte(terSub.id);
			out.writeInt(score);
			out.writeByte(badRatingsTotal.id);
			out.writeByte(altitude);
			out.writeUTF(catalogLabel);
			out.writeInt(secondColor);
			out.writeInt(id2);
			out.writeByte(skin.id);
			out.writeByte(element.code);
			out.writeByte(traveller.length);
			out.write(traveller);
			out.writeByte(style);
			out.writeShort(component.getId());
			out.writeScaled16(animation, 60.0f);
			out.writeInt(pail);
			// The last field is the wall-clock time in milliseconds when encoding runs.
			out.writeLong(System.currentTimeMillis());
		} catch (Exception ex) {
			Level level = Level.SEVERE;
			ex.toString();
			return null;
		}
		return out.toByteArray();
	}

	public Snapshot() {
		super(0);
	}

	@Override
	public final boolean read(Frame packet) {
		try {
			wrapper = (RawPacket) packet;
			PacketReader in = new PacketReader(new ByteArrayInputStream(packet.data));
			// The leading long is the value encode writes first, ahead of version.
			in.readLong();
			version = in.readShort();
			id = in.readInt();
			in.readByte();
			in.readByte();
			in.readInt();
			in.readUTF();
			byte statusCode = in.readByte();
			if (statusCode >= 0 && statusCode < 4) {
				PresenceStatus status = PresenceStatus.VALUES[statusCode];
			}
			in.readBoolean();
			Avatar.fromId(in.readShort());
			Terrain.byIndex(in.readByte());
			in.readUTF();
			in.readInt();
			// This is encode's ring array, bounded to 16 bytes.
			byte aliasLength = in.readByte();
			byte[] aliasColors = new byte[aliasLength];
			if (aliasLength > 16) {
				throw new RuntimeException("INVALID ALIAS COLORS LENGTH!");
			}
			in.readFully(aliasColors, 0, aliasLength);
			in.readByte();
			in.readInt();
			in.readUTF();
			TerrainType.fromId(in.readByte());
			in.readInt();
			ItemType2.fromId(in.readByte());
			in.readByte();
			in.readUTF();
			in.readInt();
			in.readInt();
			Skin.fromIndex(in.readByte());
			ElementType.fromCode(in.readByte());
			// This is encode's traveller array, bounded to 5 bytes.
			byte levelColorsLength = in.readByte();
			byte[] levelColors = new byte[levelColorsLength];
			if (levelColorsLength > 5) {
				throw new RuntimeException("INVALID LEVEL COLORS LENGTH");
			}
			in.readFully(levelColors);
			in.readByte();
			Avatar.fromId(in.readShort());
			in.readScaled16(60.0f);
			in.readInt();
			in.readLong();
			GameMode gameMode = GameMode.FFA;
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
