/*
 * Carries a registration packet both ways: encodeRegistration writes a type 8 header and the
 * fields into a PacketWriter and returns its bytes, while read parses the fixed leading fields and
 * then up to six trailing fields, each only when bytes remain. Missing trailing fields take
 * defaults, so shorter frames still parse.
 */
package app.packet2;

import app.game.ElementType;
import java.io.ByteArrayInputStream;

public final class RegistrationMessage extends BasePacket {
    public long stamp;
    public String nameA;
    public String nameB;
    public int level;
    public boolean flagA;
    public byte[] colors;
    public ElementType alias;
    public int count;
    public boolean flagB;
    public boolean flagC;
    public boolean flagD;

    public RegistrationMessage() {
        super((byte) 8);
    }

    /**
     * clanName is written before name, the reverse of the parameter order; -1, false and 0 fill
     * fixed slots, and the two final booleans are always false. Any exception, such as from a null
     * colors or alias, makes it return null instead of bytes.
     */
    public static byte[] encodeRegistration(
            PacketWriter out,
            int source,
            String name,
            String clanName,
            ElementType alias,
            byte[] colors,
            boolean bitA,
            int level
    ) {
        try {
            BasePacket.writeHeader((byte) 8, source, out);
            out.writeUTF(clanName);
            out.writeUTF(name);
            out.writeInt(-1);
            out.writeBoolean(false);
            out.writeLong(0L);
            // The length goes out as a single byte, and read accepts at most 16 colors.
            out.writeByte(colors.length);
            out.write(colors, 0, colors.length);
            out.writeBoolean(bitA);
            out.writeByte(alias.code);
            out.writeInt(level);
            out.writeBoolean(false);
            out.writeBoolean(false);
        } catch (Exception ex) {
            ex.toString();
            return null;
        }
        return out.toByteArray();
    }

    @Override
    public boolean read(Frame frame) {
        try {
            tick = frame.tick;
            PacketReader in = new PacketReader(new ByteArrayInputStream(frame.data));
            nameA = in.readUTF();
            nameB = in.readUTF();
            level = in.readInt();
            flagA = in.readBoolean();
            stamp = in.readLong();
            if (in.available() > 0) {
                byte length = in.readByte();
                // The array is sized before the check, so a negative length fails on allocation,
                // while lengths 17 to 127 throw the explicit error.
                colors = new byte[length];
                if (length > 16) {
                    throw new RuntimeException("INVALID ALIAS COLORS LENGTH!");
                }
                in.readFully(colors, 0, length);
            } else {
                colors = new byte[0];
            }
            if (in.available() > 0) {
                flagB = in.readBoolean();
            } else {
                flagB = false;
            }
            // Each trailing field is optional; a frame ending right after the colors yields flagB
            // false, alias NONE, count 0, and flagC and flagD false.
            if (in.available() > 0) {
                alias = ElementType.fromCode(in.readByte());
            } else {
                alias = ElementType.NONE;
            }
            if (in.available() > 0) {
                count = in.readInt();
            } else {
                count = 0;
            }
            if (in.available() > 0) {
                flagC = in.readBoolean();
            } else {
                flagC = false;
            }
            if (in.available() > 0) {
                flagD = in.readBoolean();
            } else {
                flagD = false;
            }
            return true;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
