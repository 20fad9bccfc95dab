/*
 * Decodes a mode index sent as an int, and an extra int only when that mode is SPECIAL; the frame
 * tick is not copied.
 */
package app.packet2;

import app.game.Effect;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class ModePacket3 extends BasePacket {
  public Effect mode;
  
  public int value;
  
  @Override
  public final boolean read(Frame frame) {
    try {
      DataInputStream in = new PacketReader(new ByteArrayInputStream(frame.data));
      // Only the low byte counts: 259 narrows to 3 and 256 to 0, and values outside 0-4 give
      // DEFAULT.
      byte modeByte = (byte)in.readInt();
      this.mode = (modeByte >= 0 && modeByte < 5) ? Effect.BY_INDEX[modeByte] : Effect.DEFAULT;
      // For other modes, value keeps whatever an earlier read stored.
      if (this.mode == Effect.SPECIAL)
        this.value = in.readInt(); 
      return true;
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }
  
  public ModePacket3() {
    super((byte)28);
  }

  // Rethrows checked stream exceptions without declaring them.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
    throw (T) t;
  }
}
