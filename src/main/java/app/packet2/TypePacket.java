/*
 * Decodes a type byte and, for type 0 only, a longer body whose last int is kept in value; the
 * frame tick is not copied.
 */
package app.packet2;

import app.game.Effect;
import app.game.GameMode;
import app.game.MathUtil;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class TypePacket extends BasePacket {
  public byte type4;
  
  public int value;
  
  @Override
  public final boolean read(Frame frame) {
    try {
      DataInputStream in = new PacketReader(new ByteArrayInputStream(frame.data));
      byte type4 = in.readByte();
      // Types outside 0-33 become 6; for example -3 or 40 both become 6.
      if (type4 < 0 || type4 >= 34)
        type4 = 6; 
      this.type4 = type4;
      // For any other type, value keeps what an earlier read stored.
      if (type4 == 0) {
        byte effectCode = in.readByte();
        // Unknown effect codes fall back to DEFAULT, and unknown mode ids fall back to FFA.
        Effect effect = (effectCode >= 0 && effectCode < Effect.BY_CODE.length) ? Effect.BY_CODE[effectCode] : Effect.DEFAULT;
        byte modeId = in.readByte();
        GameMode mode = (modeId >= 0 && modeId < GameMode.BY_ID.length) ? GameMode.BY_ID[modeId] : GameMode.FFA;
        // Only a byte equal to 1 counts as true, so 2 reads as false.
        boolean flag = (in.readByte() == 1);
        int base = MathUtil.zero;
        int first = in.readInt();
        int second = in.readInt();
        int third = in.readInt();
        String label = in.readUTF();
        boolean enabled = in.readBoolean();
        this.value = in.readInt();
      } 
      return true;
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }
  
  public TypePacket() {
    super((byte)30);
  }

  // Rethrows checked stream exceptions without declaring them.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
    throw (T) t;
  }
}
