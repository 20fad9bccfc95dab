/*
 * Parses a list frame (type code 24) into LobbyInfo objects held in entries. read clears the list
 * and then decodes count records, each a fixed header, a packed flag byte, a title, a second flag
 * byte and an optional password block. Only records whose mode index is 0 to 40 are added, but
 * every record is still read, so entries can be shorter than count.
 */
package app.packet2;

import app.lobby.LobbyInfo;
import app.enums.LevelFormatter;
import app.game.GameMode;
import app.game.MathUtil;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;

public final class EntryList extends BasePacket {
	public final ArrayList entries = new ArrayList();

	public EntryList() {
		super((byte) 24);
	}

	@Override
	public final boolean read(Frame packet) {
		try {
			PacketReader reader = new PacketReader(new ByteArrayInputStream(packet.data));
			// count is a signed byte, so a value above 127 arrives negative and the loop body
			// never runs.
			byte count = reader.readByte();
			ArrayList list = entries;
			list.clear();
			for (int i = 0; i < count; i++) {
				int id = reader.readInt();
				byte players = reader.readByte();
				byte maxPlayers = reader.readByte();
				byte modeIndex = reader.readByte();
				// Packed bit fields
				byte playerFlags = reader.readByte();
				byte stance = (byte) (playerFlags & 3);
				boolean spectating = ((byte) ((playerFlags & 4) >>> 2)) == 1;
				boolean autoStart = ((byte) ((playerFlags & 8) >>> 3)) == 1;
				boolean autoBalance = ((byte) ((playerFlags & 16) >>> 4)) == 1;
				byte levelFormat = LevelFormatter.format((byte) ((playerFlags & 96) >>> 5));
				boolean obfuscate = ((byte) ((playerFlags & 128) >>> 7)) == 1;
				String title = reader.readUTF();
				byte extra = reader.readByte();
				int lives = (byte) (extra & 7);
				boolean suppress = ((byte) ((extra & 8) >>> 3)) == 1;
				int passwordFlag = reader.readInt();
				String note;
				byte[] rawPassword = new byte[0];
				// -1 means no password block; otherwise the note and a length-prefixed byte array
				// follow and must be read to keep the next record aligned.
				if (passwordFlag != -1) {
					note = reader.readUTF();
					rawPassword = new byte[reader.readByte()];
					reader.readFully(rawPassword);
				} else {
					note = "";
				}
				if (modeIndex >= 0) {
					GameMode[] modes = GameMode.VALUES;
					if (modeIndex < 41) {
						list.add(new LobbyInfo(id, title, players, maxPlayers, modes[modeIndex],
								MathUtil.clampStance(stance), spectating, lives, autoStart, autoBalance, levelFormat,
								passwordFlag, note, rawPassword, obfuscate, suppress));
					}
				}
			}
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
