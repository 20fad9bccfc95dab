/*
 * One class serves three packet shapes chosen by kind: the constructor maps kind 1, kind 2 and any
 * other kind to different type bytes, and read parses by the same kind. Kind 0 reads an int and a
 * byte that selects an Effect, kind 1 is not parsed from frames, and other kinds read an int and a
 * UTF string into value. For kind 1, toString renders value as a hex dump of intValue bytes.
 */
package app.packet2;

import app.game.Effect;
import app.game.TimeUtil;
import java.io.ByteArrayInputStream;

public final class MessageBody extends BasePacket {
    public final int kind;

    public Object value;
    public int intValue;

    public MessageBody(int kind) {
        super(kind == 1 ? (byte) 78 : kind == 2 ? (byte) 14 : (byte) 111);
        this.kind = kind;
    }

    @Override
    public boolean read(Frame frame) {
        try {
            byte[] data = frame.data;
            switch (kind) {
                case 1:
                    // Returning false reports that this kind is not read from a frame; value and
                    // intValue keep whatever they held.
                    return false;
                case 0:
                    tick = frame.tick;
                    PacketReader in = new PacketReader(new ByteArrayInputStream(data));
                    intValue = in.readInt();
                    byte code = in.readByte();
                    try {
                        value = Effect.MESSAGE_VALUES[code];
                    } catch (Exception e) {
                        // A code outside the table, including any negative byte, falls back to the
                        // default value.
                        value = Effect.DEFAULT_MESSAGE_VALUE;
                    }
                    return true;
                default:
                    PacketReader input = new PacketReader(new ByteArrayInputStream(data));
                    intValue = input.readInt();
                    value = input.readUTF();
                    return true;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public String toString() {
        switch (kind) {
            case 1: {
                // value must hold a byte array with at least intValue entries, or the cast or the
                // indexing fails.
                byte[] bytes = (byte[]) value;
                int length = intValue;

                // Three chars per byte; bytes {0x0A, 0xFF} with intValue 2 give six chars:
                // hexDigits entries 0 and 10, a space, then entries 15 and 15 and a trailing
                // space.
                char[] chars = new char[length * 3];

                for (int i = 0; i < length; i++) {
                    int index = i * 3;
                    int value = bytes[i] & 255;
                    char[] hexDigits = TimeUtil.hexDigits;
                    chars[index] = hexDigits[value >>> 4];
                    chars[index + 1] = hexDigits[value & 15];
                    chars[index + 2] = ' ';
                }
                return new String(chars);
            }
            default:
                return super.toString();
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
