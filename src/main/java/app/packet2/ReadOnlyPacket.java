/*
 * Consumes a fixed record of two ints, a string and four more ints, keeping only the frame tick.
 */
package app.packet2;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class ReadOnlyPacket extends BasePacket {
  @Override
  public final boolean read(Frame frame) {
    try {
      this.tick = frame.tick;
      DataInputStream in = new PacketReader(new ByteArrayInputStream(frame.data));
      // No field is optional, so a payload shorter than the record throws EOFException out of
      // read.
      in.readInt();
      in.readInt();
      in.readUTF();
      in.readInt();
      in.readInt();
      in.readInt();
      in.readInt();
      return true;
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }
  
  public ReadOnlyPacket() {
    super((byte)56);
  }

  // Rethrows checked stream exceptions without declaring them.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
    throw (T) t;
  }
}
