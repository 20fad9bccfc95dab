/*
 * Decodes a tag list frame (type 31): a float scale, a size byte, and size records of a name, an
 * element code, a length-prefixed color array, an int id and a boolean flag. The five lists are
 * cleared first and then receive one entry each per record, so a shared index refers to the same
 * record in every list.
 */
package app.packet2;

import app.game.ElementType;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.ArrayList;

public final class TagList extends BasePacket {
	public final ArrayList names = new ArrayList();
	public final ArrayList types = new ArrayList();
	public final ArrayList rawColors = new ArrayList();
	public final ArrayList ids = new ArrayList();
	public final ArrayList flagsList = new ArrayList();
	public byte size;
	public float scale;

	public TagList() {
		super((byte) 31);
	}

	@Override
	public final boolean read(Frame packet) {
		try {
			tick = packet.tick;
			DataInputStream in = new PacketReader(new ByteArrayInputStream(packet.data));
			scale = in.readFloat();
			// size is a signed byte, so a value above 127 arrives negative and the loop does not
			// run.
			size = in.readByte();
			names.clear();
			types.clear();
			rawColors.clear();
			ids.clear();
			flagsList.clear();
			for (int i = 0; i < size; i++) {
				names.add(in.readUTF());
				types.add(ElementType.fromCode(in.readByte()));
				byte aliasLength = in.readByte();
				byte[] colors = new byte[aliasLength];
				// The array is allocated before the check, so a negative length throws
				// NegativeArraySizeException and one above 16 throws the RuntimeException.
				if (aliasLength > 16) {
					throw new RuntimeException("INVALID ALIAS COLORS LENGTH!");
				}
				// The array is added before it is filled; readFully then fills that same object in
				// the list.
				rawColors.add(colors);
				in.readFully(colors, 0, aliasLength);
				ids.add(Integer.valueOf(in.readInt()));
				flagsList.add(Boolean.valueOf(in.readBoolean()));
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
