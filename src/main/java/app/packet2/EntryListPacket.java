/*
 * Reads a type-45 list of Stats entries: a count byte followed by that many fixed-size entries
 * read into a raw ArrayList.
 */
package app.packet2;

import app.game.Stats;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.ArrayList;
import lombok.SneakyThrows;

public final class EntryListPacket extends BasePacket {
    public ArrayList entries;

    @Override
    @SneakyThrows
    public final boolean read(Frame frame) {
        DataInputStream dis = new PacketReader(new ByteArrayInputStream(frame.data));
        int count;
        // The count is a signed byte clamped to 0..100; for example 120 becomes 100 and -3 becomes
        // 0.
        if ((count = dis.readByte()) > 100)
            count = 100;
        if (count < 0)
            count = 0;
        entries = new ArrayList(count);
        // Each entry takes nine bytes: an int score, three single bytes and a short bonus.
        for (int i = 0; i < count; i++) {
            Stats entry = new Stats();
            entry.score = dis.readInt();
            entry.lives = dis.readByte();
            entry.level = dis.readByte();
            entry.flags = dis.readByte();
            entry.bonus = dis.readShort();
            entries.add(entry);
        }
        return true;
    }

    public EntryListPacket() {
        super((byte) 45);
    }
}
