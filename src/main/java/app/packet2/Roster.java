/*
 * Decodes a roster frame (type 67): a title, a total, a packed flag byte and size records. The
 * five lists are cleared and then filled with one entry each per record, so the same index refers
 * to the same record in every list.
 */
package app.packet2;

import app.arena.TeamArenaSize;
import app.game.Effect;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.ArrayList;

public final class Roster extends BasePacket {
	public final ArrayList names = new ArrayList();
	public final ArrayList labels = new ArrayList();
	public final ArrayList kinds = new ArrayList();
	public final ArrayList flags = new ArrayList();
	public final ArrayList levels = new ArrayList();
	public int total = 0;
	public String title = "";
	public Effect mode = Effect.DEFAULT;
	public boolean enabled = false;
	public int first = 0;
	public int second = 0;
	public int size = 0;

	public Roster() {
		super((byte) 67);
	}

	@Override
	public final boolean read(Frame packet) {
		try {
			DataInputStream in = new PacketReader(new ByteArrayInputStream(packet.data));
			title = in.readUTF();
			total = in.readInt();
			// Packed bit fields
			byte flags = in.readByte();
			// Bits 0-2 give the mode, bit 3 enabled, bits 4-5 first, bits 6-7 second; e.g.
			// 0b10111001 gives mode 1, enabled, first 3 and second 2. Raw modes 6 and 7 keep
			// Effect.DEFAULT.
			byte rawMode = (byte) (flags & 7);
			enabled = ((byte) ((flags & 8) >>> 3)) == 1;
			first = (byte) ((flags & 48) >>> 4);
			second = (byte) ((flags & 192) >>> 6);
			mode = Effect.DEFAULT;
			if (rawMode < 6) {
				mode = Effect.VALUES[rawMode];
			}
			// size is a signed byte, so a value above 127 arrives negative and no records are
			// read.
			size = in.readByte();
			ArrayList names = this.names;
			names.clear();
			ArrayList labels = this.labels;
			labels.clear();
			this.flags.clear();
			kinds.clear();
			levels.clear();
			for (int i = 0; i < size; i++) {
				// labels gets each record's string and names its int.
				labels.add(in.readUTF());
				names.add(Integer.valueOf(in.readInt()));
				byte playerFlags = in.readByte();
				this.flags.add(Boolean.valueOf(((byte) (playerFlags & 1)) == 1));
				// Bits 1-2 give a raw size; only 0 and 1 index TeamArenaSize.VALUES, and 2 or 3
				// keep DEFAULT.
				byte rawSize = (byte) ((playerFlags & 6) >>> 1);
				TeamArenaSize size2 = TeamArenaSize.DEFAULT;
				if (rawSize < 2) {
					size2 = TeamArenaSize.VALUES[rawSize];
				}
				kinds.add(size2);
				levels.add(Integer.valueOf(in.readByte()));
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
