/*
 * Encodes and decodes packet 23, a settings record whose optional values travel as single bytes,
 * with -1 meaning absent. encode writes the header and each field in a fixed order. read walks the
 * same order, guards later sections with remaining-bytes checks, and keeps only the frame tick.
 */
package app.packet2;

import app.game.Effect;
import app.game.GameMode;
import app.game.MathUtil;
import java.io.ByteArrayInputStream;

public final class SettingsPacket4
    extends BasePacket {

    /**
     * Returns null if any write throws, including a NullPointerException when mode is null;
     * otherwise returns out.toByteArray().
     */
    public static byte[] encode(PacketWriter out, int tick, short protocolVersion, byte type,
            Effect mode, GameMode gameMode, Byte flags, Boolean locked, Integer difficulty,
            Integer value, Byte force, Boolean enabled, Boolean maps, boolean junkFood,
            int partyId, Boolean linear) {
        try {
            writeHeader((byte) 23, tick, out);
            out.writeShort(protocolVersion);
            out.writeByte(type);
            out.writeByte(mode.code);
            // Each nullable argument becomes -1 when null, and Boolean arguments become 1 or 0, so
            // a present value of -1 produces the same byte as null.
            out.writeByte((gameMode == null) ? -1 : gameMode.id);
            out.writeByte((flags == null) ? -1 : flags.byteValue());
            out.writeByte((locked == null) ? -1 : (locked.booleanValue() ? 1 : 0));
            out.writeByte((difficulty == null) ? -1 : difficulty.intValue());
            out.writeByte((value == null) ? -1 : value.intValue());
            out.writeByte((force == null) ? -1 : force.byteValue());
            out.writeByte((enabled == null) ? -1 : (enabled.booleanValue() ? 1 : 0));
            out.writeByte((maps == null) ? -1 : (maps.booleanValue() ? 1 : 0));
            // junkFood and partyId have no absent marker and are always written.
            out.writeBoolean(junkFood);
            out.writeInt(partyId);
            out.writeByte((linear != null) ? (linear.booleanValue() ? 1 : 0) : -1);
        } catch (Exception e) {
            return null;
        }
        return out.toByteArray();
    }

    @Override
    public final boolean read(Frame frame) {
        try {
            this.tick = frame.tick;
            PacketReader in = new PacketReader(new ByteArrayInputStream(frame.data));
            in.readShort();
            in.readByte();
            byte effectByte = in.readByte();
            // Effect codes 0 to 9 are looked up; other codes skip the lookup.
            if (effectByte >= 0 && effectByte < 10) {
                Effect currentEffect = Effect.BY_CODE[effectByte];
            }
            // One check guards five bytes, matching gameMode, flags, locked, difficulty and value
            // from encode; a payload ending inside them throws EOFException.
            if (in.available() > 0) {
                byte b = in.readByte();
                GameMode currentMode = GameMode.FFA;
                if (b >= 0 && b < 41) {
                    GameMode mode = GameMode.BY_ID[b];
                }

                byte disabledField = in.readByte();
                // flagsField consumes nothing; the byte written from locked is read into
                // playersField.
                int flagsField = MathUtil.zero;
                byte playersField = in.readByte();
                Integer difficultyField = Integer.valueOf(in.readByte());
                Integer valueField = Integer.valueOf(in.readByte());
            }

            // The remaining reads match force, enabled, maps, junkFood, partyId and linear in
            // turn, and each is read only while bytes remain.
            if (in.available() > 0) {
                in.readByte();
            }
            
            if (in.available() > 0) {
                in.readByte();
            }
            
            if (in.available() > 0) {
                in.readByte();
            }
            
            if (in.available() > 0) {
                in.readBoolean();
            }
            
            if (in.available() > 0) {
                in.readInt();
            }
            
            if (in.available() > 0) {
                byte linearModeByte = in.readByte();
            }
            
            return true;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }
    
    public SettingsPacket4() {
    super((byte) 23);
  }

    // Rethrows checked stream exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
