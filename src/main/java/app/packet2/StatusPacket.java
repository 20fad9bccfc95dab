/*
 * Parses packet type 77 into a Category, a label string and an int count. No field is optional, so
 * a payload shorter than these three makes the reader throw.
 */
package app.packet2;

import app.game.Category;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class StatusPacket
extends BasePacket {
    public Category category;
    public String label;
    public int count;

    public StatusPacket() {
        super((byte)77);
    }

    @Override
    public final boolean read(Frame frame) {
        try {
            DataInputStream dataInputStream = new PacketReader(new ByteArrayInputStream(frame.data));
            byte categoryId = dataInputStream.readByte();
            // Ids outside Category.ALL give a null category rather than an exception, so code
            // using category must allow for null.
            this.category = categoryId >= 0 && categoryId < Category.ALL.length ? Category.ALL[categoryId] : null;
            this.label = dataInputStream.readUTF();
            this.count = dataInputStream.readInt();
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
