/*
 * Reads one signed byte into value; the frame tick is not copied.
 */
package app.packet2;

import java.io.ByteArrayInputStream;

public final class ValuePacket extends BasePacket {
  public int value;
  
  @Override
  public final boolean read(Frame frame) {
    try {
      PacketReader in = new PacketReader(new ByteArrayInputStream(frame.data));
      // A byte of 0xFF stores -1, and an empty payload throws EOFException out of read.
      this.value = in.readByte();
      return true;
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }
  
  public ValuePacket() {
    super((byte)21);
  }

  // Rethrows checked stream exceptions without declaring them.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
    throw (T) t;
  }
}
