/*
 * Parses a spawn layout packet: a byte count of entries, each with an enabled flag and, when
 * enabled, three range-decoded values, then a byte count of groups, each with a kind clamped to 0
 * to 3 and two range-decoded values. Pairs are stored interleaved in posX and groupPos.
 */
package app.packet2;

import java.io.ByteArrayInputStream;

public final class SpawnLayoutMessage extends BasePacket {
    public long seed = 0L;

    public int count;
    public boolean[] enabled;
    public float[] posX;
    public float[] posY;

    public int groupCount;
    public byte[] groups;
    public float[] groupPos;

    public SpawnLayoutMessage() {
        super((byte) 109);
    }

    @Override
    public boolean read(Frame frame) {
        try {
            PacketReader in = new PacketReader(new ByteArrayInputStream(frame.data));
            // Counts are signed bytes, so a value above 127 arrives negative and the array
            // allocation throws.
            count = in.readByte();
            enabled = new boolean[count];
            // posX holds two values per entry at i*2 and i*2+1; posY holds a third value per entry
            // at i.
            posX = new float[count * 2];
            posY = new float[count];

            for (int i = 0; i < count; i++) {
                enabled[i] = in.readBoolean();
                if (enabled[i]) {
                    posX[i * 2] = in.readRangeByte(0f, 1f);
                    posX[i * 2 + 1] = in.readRangeByte(0f, 1f);
                    posY[i] = in.readRangeByte(0f, 1f);
                } else {
                    // -1 in all three slots marks a disabled entry.
                    posX[i * 2] = -1f;
                    posX[i * 2 + 1] = -1f;
                    posY[i] = -1f;
                }
            }

            groupCount = in.readByte();
            groups = new byte[groupCount];
            groupPos = new float[groupCount * 2];

            for (int i = 0; i < groupCount; i++) {
                byte kind = in.readByte();
                // Unknown group kinds become 0, so a kind of 6 is stored as 0.
                if (kind < 0 || kind >= 4) kind = 0;
                groups[i] = kind;
                groupPos[i * 2] = in.readRangeByte(0f, 1f);
                groupPos[i * 2 + 1] = in.readRangeByte(0f, 1f);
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
