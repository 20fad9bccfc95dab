/*
 * Parses packet type 102: a long time, a kind byte mapped to an Effect, an int code and, only when
 * that kind equals Effect.SPECIAL_KIND, a list of GroupEntry members. read fills the public fields
 * from a Frame; nothing here encodes it.
 */
package app.packet2;

import app.game.Effect;

import group.GroupEntry;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.ArrayList;

public final class GroupPacket
extends BasePacket {
    public long time;
    public Effect type2;
    public int code;
    public ArrayList members;

    public GroupPacket() {
        super((byte)102);
    }

    @Override
    public final boolean read(Frame frame) {
        try {
            DataInputStream dataInputStream = new PacketReader(new ByteArrayInputStream(frame.data));
            long timeValue = dataInputStream.readLong();
            this.time = timeValue;
            byte kindId = dataInputStream.readByte();
            // Kind bytes outside 0 to 6 map to Effect.UNKNOWN_KIND instead of throwing.
            this.type2 = kindId < 0 || kindId >= 7 ? Effect.UNKNOWN_KIND : Effect.KIND_BY_INDEX[kindId];
            int codeValue = dataInputStream.readInt();
            this.code = codeValue;
            if (Effect.SPECIAL_KIND.equals(this.type2)) {
                // The member count is an unsigned byte, so at most 255 entries, each an int id
                // followed by a string. For other kinds, members keeps whatever it held before,
                // which is null on a fresh instance.
                int memberCount = dataInputStream.readUnsignedByte();
                this.members = new ArrayList(memberCount);
                for (int i = 0; i < memberCount; ++i) {
                    GroupEntry entry = new GroupEntry();
                    entry.id = dataInputStream.readInt();
                    entry.name = dataInputStream.readUTF();
                    this.members.add(entry);
                }
            }
            return true;
        }
        catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T)throwable;
    }
}
